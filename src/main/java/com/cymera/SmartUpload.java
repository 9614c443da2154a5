/*
 * Parses a multipart request with commons-fileupload and sorts each part into a SmartRequest for
 * text fields or a SmartFiles for file inputs, which callers read afterwards. initialize must run
 * before upload, because upload reads the stored request. Calling upload a second time adds the
 * parts again to the same holders.
 */
package com.cymera;

import java.nio.charset.Charset;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 读取 multipart/form-data 表单：initialize、setMaxFileSize 之后调用 upload()，
 * 再从 getRequest() 取文本字段，从 getFiles() 取文件（按表单顺序，未选文件的输入框也在其中）。
 * 整个请求体读入内存。
 */
public class SmartUpload {
	private HttpServletRequest request;
	/**
	 * -1 is the commons-fileupload value for no per-file limit, so any file size is accepted
	 * unless setMaxFileSize is called.
	 */
	private long maxFileSize=-1;
	private SmartRequest smartRequest=new SmartRequest();
	private SmartFiles files=new SmartFiles();

	public void initialize(ServletConfig config,HttpServletRequest request,HttpServletResponse response) {
		this.request=request;
	}

	/**
	 * 设置每个上传文件的最大字节数，超过时 upload() 抛出 SmartUploadException
	 */
	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize=maxFileSize;
	}

	/**
	 * 解析请求体。文本按请求声明的字符集解码，未声明时（浏览器提交表单时即如此）按本机默认字符集，
	 * 即网页的字符集。
	 */
	public void upload() throws SmartUploadException {
		String encoding=request.getCharacterEncoding();
		if(encoding==null)
			encoding=Charset.defaultCharset().name();
		// A size threshold of Integer.MAX_VALUE keeps every item in memory rather than in a
		// temporary file.
		DiskFileItemFactory factory=new DiskFileItemFactory(Integer.MAX_VALUE,null);
		factory.setDefaultCharset(encoding);
		ServletFileUpload upload=new ServletFileUpload(factory);
		// Field names and file names in the part headers are decoded with the same charset as the
		// field values.
		upload.setHeaderEncoding(encoding);
		upload.setFileSizeMax(maxFileSize);
		try {
			for(FileItem item:upload.parseRequest(request)){
				if(item.isFormField())
					smartRequest.addParameter(item.getFieldName(),item.getString());
				else
					files.addFile(new SmartFile(item.getFieldName(),item.getName(),item.get()));
			}
		} catch (FileUploadException e) {
			// Only the message is carried over; the exception is not attached as the cause.
			throw new SmartUploadException(e.getMessage());
		}
	}

	public SmartRequest getRequest() {
		return smartRequest;
	}

	public SmartFiles getFiles() {
		return files;
	}
}

/*
 * Wraps one file input of a submitted form, holding its field name, the file name the browser sent
 * and the uploaded bytes, with helpers that split the name into base name and extension.
 */
package com.cymera;

import java.io.ByteArrayInputStream;

/**
 * 表单中的一个文件输入框及其上传的内容。未选文件时 isMissing() 为true，内容为空。
 */
public class SmartFile {
	private String fieldName;
	private String filePathName;
	private byte[] bytes;

	SmartFile(String fieldName,String filePathName,byte[] bytes) {
		this.fieldName=fieldName;
		// A null name becomes an empty string, so the name helpers never meet null and isMissing
		// can simply test the length.
		this.filePathName=filePathName==null?"":filePathName;
		this.bytes=bytes;
	}

	public boolean isMissing() {
		return filePathName.length()==0;
	}

	/**
	 * @return 表单输入框的名字
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @return 浏览器提交的文件名，可能带客户端路径
	 */
	public String getFilePathName() {
		return filePathName;
	}

	/**
	 * @return 去掉客户端路径的文件名
	 */
	public String getFileName() {
		// Cuts after whichever separator comes last, slash or backslash, so both path styles work:
		// "C:\docs\a.txt" gives "a.txt". With neither separator, -1+1 keeps the whole name.
		return filePathName.substring(Math.max(filePathName.lastIndexOf('/'),filePathName.lastIndexOf('\\'))+1);
	}

	/**
	 * @return 不带扩展名的文件名
	 */
	public String getFileBaseName() {
		String name=getFileName();
		int p=name.lastIndexOf('.');
		// Only the last dot splits the name: "a.tar.gz" gives "a.tar" here and "gz" from
		// getFileExt.
		return p<0?name:name.substring(0,p);
	}

	/**
	 * @return 扩展名，不带点，没有时返回空串
	 */
	public String getFileExt() {
		String name=getFileName();
		int p=name.lastIndexOf('.');
		return p<0?"":name.substring(p+1);
	}

	public int getSize() {
		return bytes.length;
	}

	public byte[] getBytes() {
		// Returns the array itself, so changing it changes this file's content.
		return bytes;
	}

	/**
	 * @return 每次调用返回一个新的、从头读起的流
	 */
	public ByteArrayInputStream getByteArrayInputStream() {
		return new ByteArrayInputStream(bytes);
	}
}

package com.util.office;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.velvara.transform.TransformDocX;

/**
 * word转换器
 */
public class MSWordTool {

	/**
	 * VBScript 代码
	 */
	static final String vbscript="Option Explicit\r\n"+
			"On Error Resume Next\r\n"+
			"\r\n"+
			"Const wdFormatDocument                    =  0\r\n"+
			"Const wdFormatDocument97                  =  0\r\n"+
			"Const wdFormatTemplate                    =  1\r\n"+
			"Const wdFormatTemplate97                  =  1\r\n"+
			"Const wdFormatText                        =  2\r\n"+
			"Const wdFormatTextLineBreaks              =  3\r\n"+
			"Const wdFormatDOSText                     =  4\r\n"+
			"Const wdFormatDOSTextLineBreaks           =  5\r\n"+
			"Const wdFormatRTF                         =  6\r\n"+
			"Const wdFormatEncodedText                 =  7\r\n"+
			"Const wdFormatUnicodeText                 =  7\r\n"+
			"Const wdFormatHTML                        =  8\r\n"+
			"Const wdFormatWebArchive                  =  9\r\n"+
			"Const wdFormatFilteredHTML                = 10\r\n"+
			"Const wdFormatXML                         = 11\r\n"+
			"Const wdFormatXMLDocument                 = 12\r\n"+
			"Const wdFormatXMLDocumentMacroEnabled     = 13\r\n"+
			"Const wdFormatXMLTemplate                 = 14\r\n"+
			"Const wdFormatXMLTemplateMacroEnabled     = 15\r\n"+
			"Const wdFormatDocumentDefault             = 16\r\n"+
			"Const wdFormatPDF                         = 17\r\n"+
			"Const wdFormatXPS                         = 18\r\n"+
			"Const wdFormatFlatXML                     = 19\r\n"+
			"Const wdFormatFlatXMLMacroEnabled         = 20\r\n"+
			"Const wdFormatFlatXMLTemplate             = 21\r\n"+
			"Const wdFormatFlatXMLTemplateMacroEnabled = 22\r\n"+
			"\r\n"+
			"Dim oApp, oDoc\r\n"+
			"\r\n"+
			"Set oApp = CreateObject(\"Word.Application\")\r\n"+
			"Set oDoc = oApp.Documents.Open(\"$(openfilename)\")\r\n"+
			"oDoc.SaveAs \"$(savefilename)\", $(wdFormat)\r\n"+
			"oApp.Quit False\r\n"+
			"Set oDoc = Nothing\r\n"+
			"Set oApp = Nothing\r\n";

	
	/** Format document. 
	 * wdFormatDocument 典型格式的文档文件
	* */
	public static final int wdFormatDocument=0;
	/* Format document.
	 * wdFormatDocument97 Word 97 文档格式
	 * */
	public static final int wdFormatDocument97=0;
	/*Template.模板格式。
	 * wdFormatTemplate 模板
	 * */
	public static final int wdFormatTemplate=1;
	/*Template.模板格式。
	 * wdFormatTemplate97 Word 97 模板
	 * */
	public static final int wdFormatTemplate97=1;
	/*Text only.//文本，或无格式。
	 * wdFormatText 无格式的文本
	 * */
	public static final int wdFormatText=2;
	/*Text with line breaks.//带分行符的文本
	 * wdFormatTextLineBreaks 带分行符的无格式文本
	 * */
	public static final int wdFormatTextLineBreaks=3;
	/*DOS text.
	 * wdFormatDOSText DOS 文本
	 * */
	public static final int wdFormatDOSText=4;
	/*DOS text with line breaks.
	 * wdFormatDOSTextLineBreaks 带分行符的 DOS 文本
	 * */
	public static final int wdFormatDOSTextLineBreaks=5;
	
	/*Rich text format (RTF).//RTF 格式。
	 * wdFormatRTF 富文本格式 (RTF) 文档文件
	 * */
	public static final int wdFormatRTF=6;
	/*Encoded text.//编码文本。
	 * wdFormatEncodedText 编码文本
	 * */
	public static final int wdFormatEncodedText=7;
	/*Unicode text.//Unicode 文本
	 * wdFormatUnicodeText 与 wdFormatEncodedText 值相同
	 * */
	public static final int wdFormatUnicodeText=7;
	
	/* Hypertext markup language (HTML) format.//超文本标记语言 (HTML) 格式。
	 * wdFormatHTML 超文本标记语言 (HTML) 文档文件
	 * */
	public static final int wdFormatHTML=8;
	
	/* 单一文件网页文档
	 * wdFormatWebArchive
	 * */
	public static final int wdFormatWebArchive=9;
	
	
	/* 过滤后的 HTML 网页格式
	 * wdFormatFilteredHTML
	 * */
	public static final int wdFormatFilteredHTML=10;
	
	
	/* XML 格式
	 * wdFormatXML 可扩展标记语言（XML）格式
	 * */
	public static final int wdFormatXML=11;
	
	/* XML 文档格式。
	 * wdFormatXMLDocument
	 * */
	public static final int wdFormatXMLDocument=12;
	
	/*XML 文档格式中启用宏。
	 * wdFormatXMLDocumentMacroEnabled
	 * */
	public static final int wdFormatXMLDocumentMacroEnabled=13;
	
	
	/* XML 文档模板格式
	 * wdFormatXMLTemplate 
	 * */
	public static final int wdFormatXMLTemplate=14;
	
	
	/*XML 文档模板格式中启用宏
	 * wdFormatXMLTemplateMacroEnabled 
	 * */
	public static final int wdFormatXMLTemplateMacroEnabled=15;
	
	
	/* 默认文档格式
	 * wdFormatDocumentDefault
	 * */
	public static final int wdFormatDocumentDefault=16;
	
	
	/* PDF 格式
	 * wdFormatPDF
	 * */
	public static final int wdFormatPDF=17;
	
	
	/* XPS 格式
	 * wdFormatXPS
	 * */
	public static final int wdFormatXPS=18;
	
	
	/* 平面 XML 格式
	 * wdFormatFlatXML
	 * */
	public static final int wdFormatFlatXML=19;
	
	
	/* 平面 XML 格式中启用宏
	 * wdFormatFlatXMLMacroEnabled
	 * */
	public static final int wdFormatFlatXMLMacroEnabled=20;
	
	
	/* 平面 XML 模板格式
	 * wdFormatFlatXMLTemplate
	 * */
	public static final int wdFormatFlatXMLTemplate=21;
	
	
	/* 平面 XML 模板中启用宏
	 * wdFormatFlatXMLTemplateMacroEnabled
	 * */
	public static final int wdFormatFlatXMLTemplateMacroEnabled=22;

	
	/**
	 * 转换 word 文档，目前只检查目标路径是否带扩展名，不做实际转换
	 * @param sourcePath
	 *      String,源文件全路径
	 * @param destinationPath
	 *      String,转换文件全路径
	 */
	public synchronized static void transform(String sourcePath,String destinationPath) throws IOException, InterruptedException {
		int p=destinationPath.lastIndexOf(".");
		if(p<0){
			return;
		}

	}
	
	/**
	 * 转换 word 文档
	 * @param sourcePath
	 *      String,源文件全路径
	 * @param destinationPath
	 *      String,转换文件全路径
	 * @param destinationType
	 *      int,目标文件格式，MSWordTool 中的 wdFormat 常量
	 * @throws IOException
	 *      转换过程创建文件失败
	 */
	public synchronized static void transform(String sourcePath,String destinationPath,int destinationType) throws IOException, InterruptedException {
		// The int becomes its decimal digits, e.g. 17 becomes "17", which passes the numeric
		// check.
		transform(sourcePath,destinationPath,String.valueOf(destinationType));
	}
	
	/**
	 * 转换 word 文档，生成临时 VBScript 并通过 wscript 调用 Word 另存为目标格式
	 * @param sourcePath
	 *      String,源文件全路径
	 * @param destinationPath
	 *      String,转换文件全路径
	 * @param destinationType
	 *      String,目标文件格式，wdFormat 常量的数值或名称
	 * @throws IOException
	 *      转换过程创建文件失败
	 */
	public synchronized static void transform(String sourcePath,String destinationPath,String destinationType) throws IOException, InterruptedException {
		// All three overloads lock the class, so only one conversion runs at a time. The template
		// is copied, so its placeholders stay intact for the next call.
		StringBuilder script = new StringBuilder(vbscript);
		
		// 路径写入 VBScript 字符串字面量，双引号需要转义为两个双引号
		int p=script.indexOf("$(openfilename)");
		script.replace(p, p+"$(openfilename)".length(), sourcePath.replace("\"", "\"\""));

		p=script.indexOf("$(savefilename)");
		script.replace(p, p+"$(savefilename)".length(), destinationPath.replace("\"", "\"\""));
		
		// The format is checked after the paths are placed but before anything is written or run,
		// so an unknown format throws without creating a temp file.
		if(!isFormatValue(destinationType)){
			throw new IllegalArgumentException("Unknown wdFormat: "+destinationType);
		}
		p=script.indexOf("$(wdFormat)");
		// A name is inserted as written and resolves to the Const declared earlier in the script.
		script.replace(p, p+"$(wdFormat)".length(), String.valueOf(destinationType));
		
		// A new temp file is made on every call. deleteOnExit removes it only when the JVM exits,
		// so files pile up during a long run.
		File vbsfile = File.createTempFile("wordtool", ".vbs");
		vbsfile.deleteOnExit();
		PrintStream vbsPrintStream = new PrintStream(vbsfile);
		vbsPrintStream.append(script);
		// The stream is closed before launching so the whole script is on disk when wscript reads
		// it.
		vbsPrintStream.close();
		// //e:vbs forces the VBScript engine whatever the file association is. The script needs
		// Word installed to create Word.Application.
		Process process = Runtime.getRuntime().exec("wscript //e:vbs \""+vbsfile.getPath()+"\"");
		// Blocks until wscript exits. The script runs under On Error Resume Next, so a normal
		// return does not prove the target file was written.
		process.waitFor();

	}
	
	/**
	 * 判断目标格式是否为数值或脚本中定义的 wdFormat 常量名称
	 */
	private static boolean isFormatValue(String destinationType){
		if(destinationType==null){
			return false;
		}
		// Any integer, negatives included, is accepted. The range is not checked against the
		// constants.
		if(destinationType.matches("-?\\d+")){
			return true;
		}
		// A name must be one identifier and appear as "Const name " in the script. The trailing
		// space blocks prefixes: "wdFormatXML" matches its own line, while "wdFormatX" matches
		// none.
		return destinationType.matches("[A-Za-z]\\w*") && vbscript.contains("Const "+destinationType+" ");
	}
	
	/**
	 * docx 转换类型，各带一个 XSL（与本类同在 classpath 中）
	 */
	public enum TransformType {
		PlanText("docx2text.xsl"), Html("docx2html.xsl");

		final String xsl;

		TransformType(String xsl) {
			this.xsl = xsl;
		}
	}

	/**
	 * docx 文档转换为纯文本，每段一行，以 \r\n 结束
	 * @return
	 *      String,文本；不是 docx 或没有文字时返回 null
	 */
	public static String transformDocxToString(File docx) {
		return transformDocxToString(docx, TransformType.PlanText);
	}

	/**
	 * docx 文档转换为 HTML
	 * @return
	 *      String,HTML；不是 docx 或没有内容时返回 null
	 */
	public static String transformDocxToHtmlString(File docx) {
		return transformDocxToString(docx, TransformType.Html);
	}

	/**
	 * docx 内容（如上传的文件）转换为文本或 HTML
	 * @return
	 *      String,转换结果；失败时返回 null
	 */
	public static String transformDocxToString(InputStream is, TransformType type) {
		try {
			File docx = File.createTempFile("wordtool", ".docx");
			try {
				Files.copy(is, docx.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return transformDocxToString(docx, type);
			} finally {
				docx.delete();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 通过 TransformDocX（word/document.xml 加 XSLT）转换
	 */
	private static String transformDocxToString(File docx, TransformType type) {
		File out = null;
		try {
			out = File.createTempFile("wordtool", ".out");
			String xsl = MSWordTool.class.getResource(type.xsl).toExternalForm();
			TransformDocX.main(new String[] { "-file", docx.getPath(), "-xsl", xsl, "-o", out.getPath() });
			// TransformDocX reports no failure; it leaves the output empty.
			if (out.length() == 0)
				return null;
			return new String(Files.readAllBytes(out.toPath()), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (out != null)
				out.delete();
		}
	}

	/**
	 * 测试
	 * @param args
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void main(String [] args) throws IOException, InterruptedException{
		transform("C:\\Workspace\\DocxHtml\\mediaT\\mm6.docx", "C:\\Workspace\\DocxHtml\\mediaT\\mm6t.html","wdFormatHTML");
	}
}

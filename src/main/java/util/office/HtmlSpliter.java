/*
 * Splits HTML, either passed in or read from a file, by substring search into html-tag attributes,
 * head, title, body-tag attributes and body, then rewrites the images in the body. Set the content
 * and call addPath before doSplit; the getters return only what doSplit stored.
 */
package util.office;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class HtmlSpliter {
	String HtmlArgument="";
	String HeadContent="";
	String BodyArgument="";
	String BodyContent="";
	String HeadTitle="";
	String HtmlContent;
	String addedpath="";
	public HtmlSpliter() {}
	public HtmlSpliter(String htmlContent) {
		super();
		HtmlContent = htmlContent;
	}
	public HtmlSpliter setFile(File file) throws IOException{
		try (FileReader reader = new FileReader(file)) {
			// The byte length serves only as an estimate of the char count for the capacity.
			StringBuilder sb = new StringBuilder((int)file.length());
			int ch;
			while ((ch=reader.read()) != -1) {
				sb.append((char)ch);
			}
			HtmlContent = sb.toString();
		}
		return this;
	}
	public HtmlSpliter addPath(String path){
		this.addedpath = path;
		return this;
	}
	public HtmlSpliter doSplit(){
		int pos = HtmlContent.indexOf("<html");
		int end;
		if(pos >= 0){
			// Offset 5 skips "<html", so <html lang="en"> yields lang="en" with its leading space.
			end = HtmlContent.indexOf(">",pos+5);
			if(end >= 0) HtmlArgument=HtmlContent.substring(pos+5,end);
		}
		pos = HtmlContent.indexOf("<head>");
		if(pos >= 0) {
			end = HtmlContent.indexOf("</head>",pos+6);
			if(end > 0) HeadContent = HtmlContent.substring(pos+6,end);
		}
		pos = HtmlContent.indexOf("<body");
		if(pos >= 0){
			end = HtmlContent.indexOf(">",pos+5);
			if(end > 0){
				BodyArgument = HtmlContent.substring(pos+5,end);
				int close = HtmlContent.indexOf("</body>");
				// The body runs from just after the body tag's ">" up to the first "</body>".
				if(close >= 0) BodyContent = HtmlContent.substring(end+1,close);
			}
		}
		// The title is searched for only inside the head content found above.
		pos = HeadContent.indexOf("<title>");
		if(pos >= 0){
			end = HeadContent.indexOf("</title>",pos+7);
			if(end >= 0) HeadTitle = HeadContent.substring(pos+7,end);
		}
		if(!addedpath.isEmpty()){
			pos = 0;
			do{
				pos = BodyContent.indexOf("<img ",pos);
				// Resets pos so that the imagedata pass below scans from the start.
				if(pos < 0){pos = 0;break;}
				end = BodyContent.indexOf("src=\"",pos+5);
				if(end < 0){
					end = BodyContent.indexOf(">",pos+5);
					pos = end+1;
					continue;
				}
				int close = BodyContent.indexOf("\"",end+5);
				if(close < 0){
					close = BodyContent.indexOf(">",pos+5);
					pos = close+1;
					continue;
				}
				// Offset 5 skips src=", so with path img/ the text src="a.png" becomes
				// src="img/a.png".
				BodyContent=BodyContent.substring(0,end+5)+addedpath+BodyContent.substring(end+5);
				// The closing quote has moved right by the inserted length, so the scan resumes at
				// that quote.
				pos = close + addedpath.length();
			}while(true);
			do{
				pos = BodyContent.indexOf("<v:imagedata ",pos);
				if(pos < 0){break;}
				end = BodyContent.indexOf("src=\"",pos+13);
				if(end < 0){
					end = BodyContent.indexOf(">",pos+5);
					pos = end+1;
					continue;
				}
				int close = BodyContent.indexOf("\"",end+5);
				if(close < 0){
					close = BodyContent.indexOf(">",pos+5);
					pos = close+1;
					continue;
				}
				BodyContent=BodyContent.substring(0,end+5)+addedpath+BodyContent.substring(end+5);
				pos = close + addedpath.length();
			}while(true);
		}
		pos = 0;
		do{
			// Removes the 12-character opening marker and the 10-character closing marker but
			// keeps what lies between them; pos stays put because the text at that spot has
			// changed.
			pos = BodyContent.indexOf("<![if !vml]>",pos);
			if(pos < 0){break;}
			end = BodyContent.indexOf("<![endif]>",pos+12);
			if(end < 0) break;
			BodyContent = BodyContent.substring(0,pos)+BodyContent.substring(pos+12,end)+BodyContent.substring(end+10);
		}while(true);
		pos = 0;
		do{
			pos = BodyContent.indexOf("<img ",pos);
			if(pos < 0) break;
			end = BodyContent.indexOf(">",pos+5);
			if(end < 0) break;
			// Runs whether or not a path was added: <img src="x"> becomes <p align=center><img
			// src="x"></p>.
			BodyContent = BodyContent.substring(0,pos)+"<p align=center>"+BodyContent.substring(pos,end+1)+"</p>"+BodyContent.substring(end+1);
			// The 16 inserted characters move the tag's ">" to end+16, so end+20 is the final ">"
			// of the added </p>, past the wrapped tag.
			pos=end+20;
		}while(true);
		return this;
	}
	public String getHtmlArgument() {
		return HtmlArgument;
	}
	public String getHeadContent() {
		return HeadContent;
	}
	public String getBodyArgument() {
		return BodyArgument;
	}
	public String getBodyContent() {
		return BodyContent;
	}
	
}

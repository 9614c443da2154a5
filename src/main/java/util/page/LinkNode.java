/*
 * Holds a link's URL and title and renders them verbatim as an anchor: ("a.jsp","Home") gives <a
 * href="a.jsp">Home</a>.
 */
package util.page;

public class LinkNode {
	String URL;
	String Title;
	public LinkNode(String URL, String Title) {
		this.URL = URL;
		this.Title = Title;
	}
	public String getURL(){return URL;}
	public String getTitle(){return Title;}
	public String getHref(){
		return new StringBuilder()
		.append("<a href=\"")
		.append(URL)
		.append("\">")
		.append(Title)
		.append("</a>")
		.toString();
	}
}

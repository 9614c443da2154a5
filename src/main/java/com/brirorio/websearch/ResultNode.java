package com.brirorio.websearch;

/**
 * One hit of the site search: its kind, title, text and the page that shows it.
 */
public class ResultNode
{
	String Type;
	String Title;
	String Content;
	String URL;

	public ResultNode()
	{
	}

	/**
	 * All four arguments are Strings, so only the order Type, Title, Content, URL tells them
	 * apart; a swapped pair still compiles.
	 */
	public ResultNode(String Type, String Title, String Content, String URL)
	{
		this.Type = Type;
		this.Title = Title;
		this.Content = Content;
		this.URL = URL;
	}

	public void setType(String Type) { this.Type = Type; }
	public void setTitle(String Title) { this.Title = Title; }
	public void setContent(String Content) { this.Content = Content; }
	public void setURL(String URL) { this.URL = URL; }

	public String getType() { return this.Type; }
	public String getTitle() { return this.Title; }
	public String getContent() { return this.Content; }
	public String getURL() { return this.URL; }
}

/*
 * Carries one task's progress as an identity, a title, a content text, a count and a percentage,
 * set through the constructor or the setters.
 */
package com.util.progress;

/**
 * The progress of a long task, kept by Progress under its identity.
 */
public class ProgressInfor
{
	String Identity;
	String Title;
	String Content;
	int Number;
	/**
	 * Nothing keeps Percent within 0 to 100 or ties it to Number; callers set both.
	 */
	int Percent;

	/**
	 * Leaves Number and Percent at 0 and the strings at null.
	 */
	public ProgressInfor()
	{
	}

	public ProgressInfor(String Identity, String Title, String Content, int Number, int Percent)
	{
		this.Identity = Identity;
		this.Title = Title;
		this.Content = Content;
		this.Number = Number;
		this.Percent = Percent;
	}

	public void setIdentity(String Identity) { this.Identity = Identity; }
	public void setTitle(String Title) { this.Title = Title; }
	public void setContent(String Content) { this.Content = Content; }
	public void setNumber(int Number) { this.Number = Number; }
	public void setPercent(int Percent) { this.Percent = Percent; }

	public String getIdentity() { return this.Identity; }
	public String getTitle() { return this.Title; }
	public String getContent() { return this.Content; }
	public int getNumber() { return this.Number; }
	public int getPercent() { return this.Percent; }
}

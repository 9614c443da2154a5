package com.util.ajax;

/**
 * The bean that Classparser.testbeanfunction returns, to try the AJAX servlets.
 */
public class TestBean
{
	String A;
	String B;
	String C;

	public TestBean()
	{
	}

	/**
	 * Arguments go to A, B and C in that order; all are Strings, so a swap still compiles.
	 */
	public TestBean(String A, String B, String C)
	{
		this.A = A;
		this.B = B;
		this.C = C;
	}

	public void setA(String A) { this.A = A; }
	public void setB(String B) { this.B = B; }
	public void setC(String C) { this.C = C; }

	public String getA() { return this.A; }
	public String getB() { return this.B; }
	public String getC() { return this.C; }
}

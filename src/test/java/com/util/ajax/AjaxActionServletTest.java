/*
 * Calls methods through the two AJAX servlets with JSON bodies: AjaxActionServlet takes a declared
 * action name or a class and method, passing arg0 onward as arguments, and answers in GBK text,
 * XML for a bean result; AjaxJsonActionServlet takes the action as arg0 and answers with JSON.
 */
package com.util.ajax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.brirorio.TestSite.Browser;

public class AjaxActionServletTest {
	@Test
	public void anActionGivesTheMethodsResultAsXmlAndAsJsonAndAnUndeclaredMethodIsRefused() throws Exception {
		Browser page = new Browser();
		String xml = new String(page.post("/servlet/AjaxActionServlet",
				"{\"action\":\"testbeanfunction\",\"arg0\":\"x\",\"arg1\":\"y\",\"arg2\":\"z\"}", "application/json", null), "GBK");
		// Whitespace is stripped so the check holds however the XML is indented.
		assertTrue(xml, xml.replaceAll("\\s", "").contains("<Name>B</Name><Value>[B]y</Value>"));
		assertEquals("s1 = x", new String(page.post("/servlet/AjaxActionServlet",
				"{\"action\":\"testfunction\",\"arg0\":\"x\"}", "application/json", null), "GBK"));
		// Naming the class and method directly reaches the same method as the action name.
		assertEquals("s1 = x", new String(page.post("/servlet/AjaxActionServlet",
				"{\"classname\":\"com.util.ajax.Classparser\",\"method\":\"testfunction\",\"arg0\":\"x\"}", "application/json", null), "GBK"));
		// A method that is not declared for AJAX calls is refused with an error status.
		page.post("/servlet/AjaxActionServlet", "{\"classname\":\"com.brirorio.util.Tools\",\"method\":\"URLencoder\",\"arg0\":\"x\"}", "application/json", null);
		assertTrue(page.response.getResponseCode() >= 400);

		// Here the action name moves to arg0 and the method's arguments shift to arg1 onward.
		String json = new String(page.post("/servlet/AjaxJsonActionServlet",
				"{\"arg0\":\"testbeanfunction\",\"arg1\":\"x\",\"arg2\":\"y\",\"arg3\":\"z\"}", "application/json", null), "GBK");
		assertEquals("[{\"a\":\"[A]x\",\"b\":\"[B]y\",\"c\":\"[C]z\"}]", json);
	}
}

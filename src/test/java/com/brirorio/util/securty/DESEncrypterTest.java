/*
 * Checks that DESEncrypter's decrypt gives back what its encrypt made, with a string key and with
 * a key from getKey. The encrypted text of a long value must break its base64 with CRLF after 76
 * characters. Tools' base64 must stay on one line and still decode when a CRLF is inserted.
 */
package com.brirorio.util.securty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.security.Key;

import org.junit.Test;

import com.brirorio.util.Tools;

public class DESEncrypterTest {

	/**
	 * Long enough that its encrypted base64 runs past 76 characters and gets a line break.
	 */
	private static final String LONG = "a mail password that is long enough to need more than one line of base64 text";

	@Test
	public void decryptGivesBackWhatEncryptMadeWithAStringKey() throws Exception {
		String key = "e10adc3949ba59abbe56e057f20f883e";
		String encrypted = DESEncrypter.doEncrypt(key, LONG);
		assertNotEquals(LONG, encrypted);
		// Characters 76 and 77 are the CRLF ending the first 76-character base64 line.
		assertEquals("\r\n", encrypted.substring(76, 78));
		assertEquals(LONG, DESEncrypter.doDecrypt(key, encrypted));
	}

	@Test
	public void decryptGivesBackWhatEncryptMadeWithAGeneratedKey() throws Exception {
		Key key = DESEncrypter.getKey("amalgam");
		assertEquals(LONG, DESEncrypter.doDecrypt(key, DESEncrypter.doEncrypt(key, LONG)));
	}

	@Test
	public void base64StringsStayOnOneLineAndDecodeBack() {
		byte[] bytes = LONG.getBytes();
		String base64 = Tools.toBase64String(bytes);
		// Tools' own base64 has no line breaks at all.
		assertFalse(base64.contains("\n") || base64.contains("\r"));
		assertArrayEquals(bytes, Tools.fromBase64String(base64));
		// Decoding ignores a CRLF placed at the 76-character mark, as in DESEncrypter's output.
		assertArrayEquals(bytes, Tools.fromBase64String(base64.substring(0, 76) + "\r\n" + base64.substring(76)));
	}
}

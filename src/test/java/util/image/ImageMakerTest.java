/*
 * Requests image.jsp through the test site's Browser three times: with a board type and a step
 * string, with an unknown type, and with no type. Each answer must be a PNG. The board is 300
 * pixels wide and the other two, which tell of the bad or missing type, are 800.
 */
package util.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.brirorio.TestSite.Browser;

public class ImageMakerTest {
	@Test
	public void theImagePageDrawsAnOpeningBoardAndTellsOfAnUnknownOrMissingType() throws Exception {
		Browser page = new Browser();
		BufferedImage board = ImageIO.read(new ByteArrayInputStream(page.get("/image.jsp?tp=board&stp=PDdpQp")));
		assertEquals("image/png", page.response.getContentType());
		assertEquals(300, board.getWidth());

		BufferedImage message = ImageIO.read(new ByteArrayInputStream(page.get("/image.jsp?tp=nosuch")));
		assertEquals("image/png", page.response.getContentType());
		assertEquals(800, message.getWidth());
		assertEquals(800, ImageIO.read(new ByteArrayInputStream(page.get("/image.jsp"))).getWidth());
	}
}

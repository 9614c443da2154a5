package util.image.gif;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GIFCreator {

	/**
	 * Standalone sample that writes a looping three-frame GIF from local PNG files.
	 */
	public static void main(String[] args)
	{
		try
		{
			AnimatedGifEncoder e = new AnimatedGifEncoder();
			e.setQuality(100);
			e.setRepeat(0);
			e.setDelay(1000);
			e.start("d:\\weiqi\\matchp2.gif");
			BufferedImage src1 = ImageIO.read(new File(
					"D:\\weiqi\\match1.png"));
			BufferedImage src2 = ImageIO.read(new File(
					"D:\\weiqi\\match2.png"));
			BufferedImage src3 = ImageIO.read(new File(
					"D:\\weiqi\\match3.png"));
			e.addFrame(src1);
			e.addFrame(src2);
			// The delay applies only to frames added after it, so frames one and two last one
			// second and frame three ten.
			e.setDelay(10000);
			e.addFrame(src3);
			e.finish();
			System.out.println("Done!");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

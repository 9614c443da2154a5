/*
 * Command-line utility that joins three PNG frames, match1 to match3, from one folder into
 * matchp2.gif in that same folder using AnimatedGifEncoder. Quality, repeat and delay are set
 * before start, finish is called after the last frame, and read or write failures are printed
 * rather than rethrown.
 */
package util.image.gif;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GIFCreator {

	public static void main(String[] args)
	{
		try
		{
			AnimatedGifEncoder e = new AnimatedGifEncoder();
			e.setQuality(100);
			e.setRepeat(0);
			e.setDelay(1000);
			// The folder of the frames and the GIF: the first argument, else D:\weiqi.
			String dir = args.length > 0 ? args[0] : "D:\\weiqi";
			e.start(new File(dir, "matchp2.gif").getPath());
			BufferedImage src1 = ImageIO.read(new File(
					dir, "match1.png"));
			BufferedImage src2 = ImageIO.read(new File(
					dir, "match2.png"));
			BufferedImage src3 = ImageIO.read(new File(
					dir, "match3.png"));
			e.addFrame(src1);
			e.addFrame(src2);
			// Set between addFrame calls so that only the last frame gets the longer delay.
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

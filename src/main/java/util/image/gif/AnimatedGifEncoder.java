package util.image.gif;

import java.io.IOException;
import java.util.HashMap;

/**
 * The animated GIF encoder of com.madgag.gif.fmsware with the three switches this project uses:
 * a global colour table shared by all frames, frames left in place under a transparent colour,
 * and closing a stream that the caller handed to start(OutputStream).
 */
public class AnimatedGifEncoder extends com.madgag.gif.fmsware.AnimatedGifEncoder {

	/**
	 * true keeps the parent's behaviour, with each frame quantized into its own table.
	 */
	protected boolean localPallete = true;

	/**
	 * false: only the first frame is quantized; its table is the global colour table and every
	 * later frame is mapped onto it and written without a table of its own.
	 */
	public void setLocalPallete(boolean localPallete) {
		this.localPallete = localPallete;
	}

	/**
	 * false: frames with a transparent colour are not cleared before the next one (dispose 1),
	 * so a frame that is transparent except for what changed draws over the one before.
	 */
	public void setForceClear(boolean forceClear) {
		// -1 lets the parent choose the disposal itself.
		dispose = forceClear ? -1 : 1;
	}

	/** true: finish() also closes the stream given to start(OutputStream). */
	public void setCloseStream(boolean closeStream) {
		this.closeStream = closeStream;
	}

	protected void analyzePixels() {
		if (localPallete || firstFrame) {
			super.analyzePixels();
			return;
		}
		// pixels holds 3 bytes per pixel, in blue, green, red order.
		int nPix = pixels.length / 3;
		indexedPixels = new byte[nPix];
		int trans = -1;
		if (transparent != null) {
			// The transparent colour takes an entry the first frame left unused.
			trans = transparent.getRGB() & 0xffffff;
			transIndex = findClosest(transparent);
			// Walking down leaves transIndex at the lowest unused entry; findClosest's answer
			// stands only when every entry is used.
			for (int i = usedEntry.length - 1; i >= 0; i--)
				if (!usedEntry[i])
					transIndex = i;
		}
		HashMap<Integer, Integer> found = new HashMap<Integer, Integer>();
		for (int i = 0, k = 0; i < nPix; i++, k += 3) {
			// For example, bytes 0x10, 0x20, 0x30 give rgb 0x302010.
			int rgb = ((pixels[k + 2] & 0xff) << 16) | ((pixels[k + 1] & 0xff) << 8) | (pixels[k] & 0xff);
			Integer index = found.get(rgb);
			if (index == null) {
				index = rgb == trans ? transIndex : closest(rgb);
				found.put(rgb, index);
			}
			indexedPixels[i] = (byte) index.intValue();
		}
		pixels = null;
	}

	protected void writeImageDesc() throws IOException {
		if (localPallete || firstFrame) {
			super.writeImageDesc();
			return;
		}
		// Same descriptor as the parent's, but with flag byte 0 (no local table), so the decoder
		// uses the global one.
		out.write(0x2c); // image separator
		writeShort(0); // image position 0,0
		writeShort(0);
		writeShort(width); // image size
		writeShort(height);
		out.write(0); // no local color table
	}

	protected void writePalette() throws IOException {
		if (localPallete || firstFrame)
			super.writePalette();
	}

	private int closest(int rgb) {
		int r = rgb >> 16, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		int best = 0, dmin = Integer.MAX_VALUE;
		for (int i = 0; i < colorTab.length / 3; i++) {
			// The transparent entry is skipped so that no opaque colour maps onto it.
			if (transparent != null && i == transIndex)
				continue;
			int dr = r - (colorTab[i * 3] & 0xff);
			int dg = g - (colorTab[i * 3 + 1] & 0xff);
			int db = b - (colorTab[i * 3 + 2] & 0xff);
			// Squared distance orders like distance; its largest value, 3 × 255² = 195075, fits an
			// int.
			int d = dr * dr + dg * dg + db * db;
			if (d < dmin) {
				dmin = d;
				best = i;
			}
		}
		return best;
	}
}

/*
 * Stands in for the ICO reader com.ctreber.aclib.image.ico.ICOFile (aclib), which no package
 * registry serves. Only what the client calls: load a Windows icon file from a path or from bytes
 * and hand out its images. The decoding itself is done by image4j.
 */
package com.ctreber.aclib.image.ico;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import net.sf.image4j.codec.ico.ICODecoder;

public class ICOFile {
	List<BufferedImage> images;

	public ICOFile(String fileName) throws IOException {
		images = ICODecoder.read(new File(fileName));
	}

	public ICOFile(byte[] bytes) throws IOException {
		images = ICODecoder.read(new ByteArrayInputStream(bytes));
	}

	/**
	 * The images of the icon in file order.
	 */
	public List<BufferedImage> getImages() {
		return images;
	}
}

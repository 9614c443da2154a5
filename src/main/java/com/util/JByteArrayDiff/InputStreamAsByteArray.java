/*
 * Presents a forward-only stream as a source of blocks at given offsets, keeping only the last
 * block read. A request may overlap that block but may not start before it. A request beyond the
 * block skips ahead; an overlapping request reuses the block's tail and reads only the rest.
 */
package com.util.JByteArrayDiff;

import com.brirorio.common.MyException;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * 入力ストリームをバイト配列として参照します
 */
class InputStreamAsByteArray {

	InputStream instream;
	/**
	 * Copy of the last block delivered, starting at stream offset pos; it is null until the first
	 * read.
	 */
	byte[] buffer;
	int pos;
	int readlength = 0;

	private InputStreamAsByteArray() {
	}

	public InputStreamAsByteArray(InputStream instream) {
		this.instream = new BufferedInputStream(instream);
		buffer = null;
		pos = 0;
		readlength = 0;
	}

	private void readFully(byte[] b, int off, int len) throws Exception {
		while (len > 0) {
			// read may return fewer bytes than asked for, so the loop repeats; reaching the end of
			// the stream first is an error.
			int r = instream.read(b, off, len);
			if (r < 0) {
				throw new MyException("Can't read: end of stream");
			}
			off += r;
			len -= r;
		}
	}

	private void skipFully(long len) throws Exception {
		while (len > 0) {
			long s = instream.skip(len);
			// skip may return 0 without reaching the end, so one byte is read to tell the two
			// cases apart.
			if (s <= 0) {
				if (instream.read() < 0) {
					throw new MyException("Can't skip: end of stream");
				}
				s = 1;
			}
			len -= s;
		}
	}
	/**
	 * 指定されたオフセットからバイト列を取り出します
	 */
	public void getBytes(int offset, byte[] block)
		throws Exception {
		int n = 0;
		int m = 0;
		try {
			if (buffer == null) {
				if (offset > 0) {
					skipFully(offset);
				}
				readFully(block, 0, block.length);
				buffer = new byte[block.length];
				System.arraycopy(block ,0, buffer, 0, block.length);
				pos = offset;
				readlength += block.length;
				return;
			}
			// Gap between the buffered block's end and the requested offset.
			n = (offset - pos) - buffer.length;
			if (n >= 0) {
				if (n > 0) {
					skipFully(n);
				}
				readFully(block, 0, block.length);
				if (buffer.length != block.length) {
					buffer = new byte[block.length];
				}
				System.arraycopy(block ,0, buffer, 0, block.length);
				pos = offset;
				readlength += block.length;
				return;
			}
			m = -n;
			if (m > buffer.length) {
				throw new MyException("Can't read: over ...");
			}
			// For example, with a 100-byte buffer at pos 0 and offset 30, n is -70: 70 bytes come
			// from buffer[30..100) and 30 are read fresh.
			System.arraycopy(buffer, buffer.length - m, block , 0, m);
			try {
				readFully(block, m, block.length - m);
			}catch(Exception e){
				throw new MyException("Read-" + e.toString() + ";");
			}
			if (buffer.length != block.length) {
				buffer = new byte[block.length];
			}
			System.arraycopy(block ,0, buffer, 0, block.length);
			pos = offset;
			readlength += block.length;
		}catch(Exception e) {
			// Every failure is rewrapped with the cursor state for diagnosis.
			throw new MyException(e.toString() +
								  "[" +
								  "POS=" + pos + "," +
								  "Offset=" + offset + "," +
								  "n=" + n + "," +
								  "readlength=" + readlength + "]");
		}
	}
}

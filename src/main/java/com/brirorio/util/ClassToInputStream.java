/*
 * Presents a ByteArrayReader's chunks as one InputStream, fetching chunk 0, 1, 2 and so on as each
 * is used up, and returning -1 once the reader yields null.
 */
package com.brirorio.util;

import java.io.IOException;
import java.io.InputStream;

public class ClassToInputStream extends InputStream
{
    ByteArrayReader reader = null;
    byte[] bytes = null;
    int inlineIndex = 0;
    int readerIndex = 0;
    public ClassToInputStream(ByteArrayReader reader)
    {
        this.reader = reader;
    }
    public int read() throws IOException

    {
        int c = -1;
        // A new chunk is fetched on the first call or once the current one is exhausted;
        // readerIndex counts how many chunks have been requested. After a null, each later call
        // requests the next index again.
        if (bytes == null || inlineIndex>=bytes.length)
        {
            bytes = reader.getBytes(readerIndex++);
            inlineIndex = 0;
        }
        if (bytes != null) {
            // 按 InputStream 约定返回 0-255
            c = bytes[inlineIndex++] & 0xFF;

        }
        return c;
    }
}

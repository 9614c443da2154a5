/*
 * Rebuilds the new content by walking the delta in order. Each EqualElement yields a slice of the
 * old bytes and each DiffElement yields its own bytes.
 */
package com.util.JByteArrayDiff;

import java.io.IOException;
import java.io.InputStream;

/**
 * オリジナルファイルと復元情報を基に、新しいファイルの内容を読み取るためのストリーム
 */
public class RebuildFileInputStream extends InputStream {

    int currentByteIndex = -1;
    int baseIndex = 0;
    int bufferLength = 0;

    byte[] buffer = null;
    int currentElementIndex = -1;
    byte[] oldSource = null;
    BinaryDelta delta = null;

    private RebuildFileInputStream() {
    }
    public RebuildFileInputStream(BinaryDelta delta, byte[] oldSource) {
        currentByteIndex = 0;
        baseIndex = 0;
        bufferLength = 0;
        buffer = null;
        currentElementIndex = 0;

        this.delta = delta;
        this.oldSource = oldSource;
    }
    public int read() throws IOException {

        // 長さ0のエレメントは読み飛ばす
        while (buffer == null || currentByteIndex >= bufferLength) {
            if (currentElementIndex >= delta.size()) {
                return -1;
            }
            Object object = (Object)delta.get(currentElementIndex);
            if (object instanceof EqualElement) {
                EqualElement equalElement = (EqualElement)object;
                // A copy run reads straight from oldSource, starting at the element's offset.
                buffer = oldSource;
                baseIndex = equalElement.getOffset();
                bufferLength = equalElement.getLength();
            } else {
                DiffElement diffElement = (DiffElement)object;
                buffer = diffElement.getBytes();
                baseIndex = 0;
                bufferLength = diffElement.getLength();
            }
            currentByteIndex = 0;
            currentElementIndex ++;
        } //その他は、これまでの状態の継続

        // Masking to 0-255 keeps data bytes distinct from the -1 end marker; InputStream's
        // inherited bulk read builds on this single-byte read.
        int abyte = (int)buffer[baseIndex + currentByteIndex] & 0xff;
        currentByteIndex ++;
        return abyte;
    }
}

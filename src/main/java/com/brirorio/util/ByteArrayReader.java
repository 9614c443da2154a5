/*
 * Supplies byte chunks by index; ClassToInputStream treats null as end of data.
 */
package com.brirorio.util;

public interface ByteArrayReader
{
    byte[] getBytes(int index);
}

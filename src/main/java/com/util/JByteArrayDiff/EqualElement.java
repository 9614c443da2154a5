/*
 * Holds an offset and length pair naming a run of old bytes to reuse. It is Serializable, so a
 * diff that contains it can be stored or sent.
 */
package com.util.JByteArrayDiff;

import java.io.Serializable;

/**
 * 用作二进制流差异比较中的相同数据的块描述: 从旧数据的offset处复制length个字节
 */
public class EqualElement implements Serializable{

	private static final long serialVersionUID = -2920531745317407716L;
	int offset;
	int length;

	public EqualElement(int offset, int length){
		this.offset=offset;
		this.length=length;
	}

	public int getOffset(){return offset;}

	public int getLength(){return length;}
}

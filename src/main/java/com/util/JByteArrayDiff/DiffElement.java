/*
 * Holds one block of literal bytes for a delta; BinaryDelta.normalize grows a block by appending
 * the bytes of the blocks that follow it.
 */
package com.util.JByteArrayDiff;

import com.brirorio.util.Tools;

import java.io.Serializable;

/**
 * 用作二进制流差异比较中的新数据的块描述,这种块一般是新增的数据块
 */

public class DiffElement implements Serializable{

	private static final long serialVersionUID = 5381908974873929031L;
	byte[] bytes = null; 

	public DiffElement(){}

	/**
	 * Copies the argument, so later changes to the caller's array do not affect this element; null
	 * leaves bytes null and the length 0.
	 */
	public DiffElement(byte[] bytes){
		if(bytes!=null){
			this.bytes=new byte[bytes.length];
			System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
		}
	}
	
	public byte[] getBytes(){return bytes;}
	
	public int getLength(){
		return (bytes==null? 0 : bytes.length); 
	}
	
	public void addBytes(DiffElement d){
		addBytes(d.bytes);
	}

	public void addBytes(byte[] bytes){
		if(bytes==null) return;
		
		if(this.bytes==null){
			// When this element is empty, it takes the argument array itself instead of a copy, so
			// it then shares that array with the caller.
			this.bytes=bytes; return;
		}
		byte[] bytes2=new byte[this.bytes.length+bytes.length];
		System.arraycopy(this.bytes, 0, bytes2, 0, this.bytes.length);
		System.arraycopy(bytes     , 0, bytes2, this.bytes.length, bytes.length);
		this.bytes=bytes2;
	}
	
	public String toString(){
		 return "["+(bytes==null?"null":new String(bytes))+"][" + Tools.toHexString(bytes)+"]";
	}

}

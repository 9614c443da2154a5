/*
 * Describes how to rebuild a new byte array from an old one as an ordered list of elements: an
 * EqualElement copies a run of old bytes by offset and length, and a DiffElement carries literal
 * new bytes. add appends elements and keeps running counts, and normalize later merges
 * neighbouring runs. rebuildFile replays the list against the old bytes. The delta travels either
 * as Java serialization or element by element through getBytes, in a compact tagged format that
 * ReadBinaryDelta parses back.
 */
package com.util.JByteArrayDiff;

import com.brirorio.common.MyException;
import com.brirorio.util.ByteArrayReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 表示两个二进制流差异的类
 * 
 * 使用方法：
 *   bd.normalize();对Delta信息进行规范化。
 *   byte[] diffbytes=bd.getDiffBytes();获得Delta信息的byte[] 形式（对象序列化）
 *   
 *   用A和Delta信息构造B有两种方法：
 *   1.ByteArrayOutputStream newSource=bd.rebuildFile(oldSource);操作都是在内存中进行的
 *   2.RebuildFileInputStream rfis=bd.getRebuildFileInputStream(oldSource)
 *     获得RebuildFileInputStream对象，用这个对象，可以读取到重构的B。
 *   
 *   BinaryDelta bd2=BinaryDelta.ReadBinaryDelta(InputStream in);
 *   可以从getBytes(i)格式的字节流重新构造一个BinaryDelta对象，而那个InputStream可以是从文件中获得。
 */
public class BinaryDelta implements Serializable, ByteArrayReader {

	private static final long serialVersionUID = 5912092424833225425L;

	/**
	 * Holds elements in output order, normally only EqualElement and DiffElement, since
	 * rebuildFile rejects anything else.
	 */
	ArrayList<Object> DiffList=new ArrayList<Object>();
	/**
	 * add keeps these running totals; normalize recounts the element totals but not the byte
	 * totals, because merging leaves the byte sums unchanged.
	 */
	int TotalEqualElementNumber=0;
	int TotalDiffElementNumber=0;
	int TotalEqualBytesNumber=0;
	int TotalDiffBytesNumber=0;

	
	
	/* 以下是方法*/
	
	public void add(Object object)
	{
		DiffList.add(object);

		// Anything that is not an EqualElement is cast to DiffElement, so another type throws
		// ClassCastException after it has already been appended.
		if(object instanceof EqualElement){
			this.TotalEqualElementNumber++;
			this.TotalEqualBytesNumber+=((EqualElement)object).length;
		}
		else {
			this.TotalDiffElementNumber++;
			this.TotalDiffBytesNumber+=((DiffElement)object).getLength();
		}
	}
	
	public int getTotalEqualElementNumber(){return TotalEqualElementNumber;}
	public int getTotalDiffElementNumber(){return TotalDiffElementNumber;}
	public int getTotalEqualBytesNumber(){return TotalEqualBytesNumber;}
	public int getTotalDiffBytesNumber(){return TotalDiffBytesNumber;}
	
	public int size() { return DiffList.size();	}
	
	public Object get(int i) {	return DiffList.get(i);}
	
	/**
	 * 
	 * normalize
	 * 用来归并DiffList中相邻的Equal或者连续的Diff类型
	 */
	public void normalize()
	{
 		// Builds a new list and swaps it in at the end, while merged elements are modified in
 		// place, so existing references to them see the longer lengths.
 		ArrayList<Object> list2=new ArrayList<Object>();
 		
 		this.TotalEqualElementNumber=0;
 		this.TotalDiffElementNumber=0;
 		
        // j marks the first index not absorbed by the current run, and i jumps there so each
        // element is visited once.
        for(int i=0,j=1;  i<this.size(); )
        {
            Object object=this.get(i);
            if (object instanceof EqualElement )
            {
            	EqualElement l=(EqualElement)object;
            	//这里将DiffList.get(i)对象追加更新为更长的数据块
            	j=i+1;
            	for (; j<this.size(); j++)
            	{
            		Object object1=this.get(j);
            		if(object1!=null && object1 instanceof EqualElement){
               			EqualElement l1=(EqualElement)object1;
            			// Only runs that are contiguous in the old source join: (offset 10, length
            			// 5) followed by (15, 3) becomes (10, 8), while a following (20, 3) starts
            			// a new element.
            			if((l.offset+l.length)==l1.offset){
            				l.length+=l1.length;
            			}else
            			{
            				break;
            			}
            		}else
            		{
            			break;
            		}
            	}
            	list2.add(l);
            	i=j;
            	this.TotalEqualElementNumber++;
            }else if (object instanceof DiffElement )
            {
            	DiffElement d=(DiffElement)object;
            	j=i+1;
            	for (; j<this.size(); j++)
            	{
            		Object object1=this.get(j);
            		if(object1!=null && object1 instanceof DiffElement){
            			DiffElement d1=(DiffElement)object1;
            			// Consecutive DiffElements always merge, with their bytes appended in
            			// order to the first one.
            			d.addBytes(d1);
            		}else
            		{
            			break;
            		}
            	}
            	list2.add(d);
            	i=j;
            	this.TotalDiffElementNumber++;
            }else
            {
            	// Other objects, including null, pass through unmerged and uncounted.
            	list2.add(object);
            	i++;
            }
        }
        DiffList=list2;
	}
	
	/**
	 * Concatenates the pieces in list order: with old bytes "ABCDEF", the elements Equal(0,2),
	 * Diff("xy"), Equal(4,2) give "ABxyEF". Each equal run must lie within oldSource, or write
	 * throws IndexOutOfBoundsException.
	 */
	public ByteArrayOutputStream rebuildFile(byte[] oldSource) throws Exception
	{
		ByteArrayOutputStream newSource = new ByteArrayOutputStream();

		for(int i=0; i<this.size(); i++)
		{
			Object object=this.get(i);
            if (object instanceof EqualElement )
            {
            	EqualElement l=(EqualElement)object;
            	newSource.write(oldSource, l.offset, l.length);
            }else if (object instanceof DiffElement )
            {
            	DiffElement d=(DiffElement)object;
            	newSource.write(d.getBytes(), 0, d.getLength());
            }else {throw new MyException("The object is not Element or DiffElement. Classname="+object.getClass().getName());}
		}
		return newSource;
	}
	
	
	public RebuildFileInputStream getRebuildFileInputStream(byte[] oldSource) throws Exception
	{
		RebuildFileInputStream rfis=new RebuildFileInputStream(this, oldSource);
		return rfis;
	}
	
	
	/**
	 * 得到差异的的字节数据（Java对象序列化形式）
	 * @return 序列化后的字节数组
	 * @throws Exception
	 */
	public byte[] getDiffBytes() throws Exception
	{
	    // Serializes the whole object, list and counters included, so every element in the list
	    // must be serializable.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(baos);  
		oos.writeObject(this);
		oos.flush(); 
		baos.flush();
		return baos.toByteArray(); 
	}

	/**
	 * 将差异的字节数据写到输出流
	 * @throws Exception
	 */
	public void writeDiffBytes(OutputStream outstream) throws Exception 
	{
		// Writes the serialized form, not the getBytes format, so ReadBinaryDelta cannot read this
		// output back.
		byte bytes[]=getDiffBytes();
		outstream.write(bytes, 0, bytes.length);
	}
	
	public ByteArrayInputStream getDiffInputStream() throws Exception 
	{
		return new ByteArrayInputStream(getDiffBytes());
	}

	
	@Override
	public byte[] getBytes(int i) {
		// Encodes element i in little-endian tagged form and returns null once i reaches size();
		// each byteValue keeps the low 8 bits of its quotient, so every /256 moves one byte up.
		byte[] bytes=null;
		if(i>=size()) return null;
		Object object= get(i);
        if (object instanceof EqualElement ){
        	EqualElement l=(EqualElement)object;
        	// Lengths of 65536 or more take the long form: 'E' is a tag, four offset bytes and
        	// four length bytes (9 in all), while 'e' keeps only two length bytes (7). For
        	// example, offset 5 and length 300 give 'e',5,0,0,0,44,1, since 44+1*256=300.
        	boolean  LONG=(l.getLength()>=(256*256));
        	bytes=new byte[LONG?9:7];
        	bytes[0]=(LONG?(byte)'E':(byte)'e');	//1个字节表示0到255
        	bytes[1]=new Long(  l.getOffset()).byteValue();                  // 1	1//字-8
        	bytes[2]=new Long( (l.getOffset()/256)).byteValue();                  // 256  // 字-16
        	bytes[3]=new Long( (l.getOffset()/256/256)).byteValue();              // 256 * 256 //字-24
        	bytes[4]=new Long( (l.getOffset()/256/256/256)).byteValue();          // 256 * 256 * 256 //字-32
        	bytes[5]=new Long(  l.getLength()).byteValue();                  // 1
        	bytes[6]=new Long(  (l.getLength()/256)).byteValue();                  // 256//字-16
        	if(LONG){
            	bytes[7]=new Long(  (l.getLength()/256/256)).byteValue();                  // 256 * 256 //字-24
            	bytes[8]=new Long(  (l.getLength()/256/256/256)).byteValue();                  // 256 * 256 * 256 //字-32
        	}
        }
        else{
        	DiffElement d=(DiffElement)object;
        	byte[] b=d.getBytes();
        	// Literal data uses the same threshold: 'D' is a tag plus four length bytes, 'd' a tag
        	// plus two, and the bytes themselves follow.
        	boolean LONG=(d.getLength()>=(256*256));
        	bytes=new byte[LONG?(b.length+5):(b.length+3)];
        	bytes[0]=(LONG?(byte)'D':(byte)'d');
        	bytes[1]=new Long(  d.getLength()).byteValue();                 //字-8
        	bytes[2]=new Long(  (d.getLength()/256)).byteValue();                   //字-16
        	if(LONG){
            	bytes[3]=new Long(  (d.getLength()/256/256)).byteValue();                 //字-24
            	bytes[4]=new Long(  (d.getLength()/256/256/256)).byteValue();                     //字-32
    		}
        	System.arraycopy(b,0,bytes,(LONG?5:3), b.length);
        }
        return bytes;
	}
	
	/**
	 * Reads tagged elements until read() returns 0 or less, so both end of stream and a zero byte
	 * stop parsing, while any other unknown byte throws MyException. Elements go through add, so
	 * the totals are rebuilt too.
	 */
	public static BinaryDelta ReadBinaryDelta(InputStream in) throws Exception{
		BinaryDelta delta=new BinaryDelta();
		int c;
        while ( (c=in.read())>0 ){
    		switch(c)
    		{
    		case 'D':
        		{
        			// Four bytes, least significant first, mirror the encoding in getBytes.
        			long length=in.read();             length+=in.read() * 256;            length+=in.read() * 256 * 256;            length+=in.read() * 256 * 256 * 256;
                	byte[] bytes= readDiffBytes(in, length);
                	DiffElement diffElement=new DiffElement(bytes);
                	delta.add(diffElement);
        		}
            	break;
            case 'd':
            	{
        			long l=in.read();             l+=in.read() * 256;
                	byte[] bytes= readDiffBytes(in, l);
                	DiffElement diffElement=new DiffElement(bytes);
                	delta.add(diffElement);
            	}
            	break;
    		case 'E':
        		{
        			long offset=in.read();             offset+=in.read() * 256;            offset+=in.read() * 256 * 256;            offset+=in.read() * 256 * 256 * 256;
        			long length=in.read();             length+=in.read() * 256;            length+=in.read() * 256 * 256;            length+=in.read() * 256 * 256 * 256;
        			EqualElement equalElement=new EqualElement((int)offset,(int)length);
                	delta.add(equalElement);
        		}
            	break;
            case 'e':
            	{
        			long offset=in.read();             offset+=in.read() * 256;            offset+=in.read() * 256 * 256;            offset+=in.read() * 256 * 256 * 256;
        			long length=in.read();             length+=in.read() * 256;
        			EqualElement equalElement=new EqualElement((int)offset,(int)length);
                	delta.add(equalElement);
            	}
            	break;
    		default:
    			throw new MyException("error in Rebuild Delta from inputstream: unsupported format char");
    		}
        }
        return delta;
	}

	/**
	 * Rejects lengths outside 0..Integer.MAX_VALUE, then copies in chunks of at most 8192 bytes.
	 * The initial buffer is capped at 8192 as well, so a large declared length allocates only as
	 * data arrives, and a stream that ends early throws instead of returning short data.
	 */
	private static byte[] readDiffBytes(InputStream in, long length) throws Exception {
		if (length < 0 || length > Integer.MAX_VALUE)
			throw new MyException("error in Rebuild Delta from inputstream: invalid length");
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(length, 8192));
		byte[] buf = new byte[8192];
		long remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked, so remaining counts down by what actually
			// arrived.
			int n = in.read(buf, 0, (int) Math.min(buf.length, remaining));
			if (n < 0)
				throw new MyException("error in Rebuild Delta from inputstream: unexpected end of stream");
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
}

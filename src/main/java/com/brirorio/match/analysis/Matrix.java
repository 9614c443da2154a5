/*
 * Sparse integer matrix stored as nested hash tables keyed by x then y, with a parallel table for
 * attached objects. setValue and addValue keep the x and y bounds and the sum of squares up to
 * date. getValue uses the bounds to reject out-of-range lookups, and calcCoefficient uses the sum
 * of squares to normalise. fromStepString turns a move string into +1 and -1 cells for comparison.
 */
package com.brirorio.match.analysis;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 一个稀疏矩阵
 */
public class Matrix
{
	Hashtable<Integer, Hashtable<Integer, Integer>> vt = new Hashtable<Integer, Hashtable<Integer, Integer>>();
	int maxX=0, minX=Integer.MAX_VALUE;           // X的最大最小下标
	int maxY=0,minY=Integer.MAX_VALUE;            // Y的最大最小下标
	int sqreSum=0;                                // 所有非0元素的平方和
	Hashtable<Integer, Hashtable<Integer, Object>> object_vt = new Hashtable<Integer, Hashtable<Integer, Object>>();
	
	public void setValue(int x, int y, int value)
	{
		Hashtable<Integer, Integer> column = vt.get(x);
		if( column==null )
		{
			column = new Hashtable<Integer, Integer>();
			vt.put(x, column);
		}
		// The new square is added and any replaced value's square taken off; overwriting 3 with 2
		// changes sqreSum by 4-9=-5.
		Integer OldValue = column.put(y, value);
		sqreSum += value*value;
		if( OldValue!=null ) sqreSum -= OldValue*OldValue;
		
		if( maxX<x ) maxX=x;
		if( maxY<y ) maxY=y;
		if( minX>x ) minX=x;
		if( minY>y ) minY=y;
	}
	
	public void setObject(int x, int y, Object value)
	{
		Hashtable<Integer, Object> column = object_vt.get(x);
		if( column==null )
		{
			column = new Hashtable<Integer, Object>();
			object_vt.put(x, column);
		}
		column.put(y, value);
	}
	
	public void addValue(int x, int y, int value)
	{
		Hashtable<Integer, Integer> column = vt.get(x);
		if( column==null )
		{
			column = new Hashtable<Integer, Integer>();
			vt.put(x, column);
		}
		Integer OldValue = column.get(y);
		if( OldValue==null )
		{
			column.put(y, value);
			sqreSum += value*value;
		}
		else
		{
			Integer NewValue = value+OldValue;
			column.put(y, NewValue);
			// Example: an old value of 2 plus 3 gives 5, so sqreSum grows by 25-4=21.
			sqreSum += NewValue*NewValue - OldValue*OldValue;
		}
		
		if( maxX<x ) maxX=x;
		if( maxY<y ) maxY=y;
		if( minX>x ) minX=x;
		if( minY>y ) minY=y;
	}
	
	public int getValue(int x, int y)
	{
		// With no values set, minX stays at Integer.MAX_VALUE, so every lookup returns 0.
		if( x<minX || y<minY || x>maxX || y>maxY ) return 0;
		Hashtable<Integer, Integer> column = vt.get(x);
		if( column==null ) return 0;
		Integer value = column.get(y);
		if( value==null ) return 0;
		return value;
	}
	
	public Object getObject(int x, int y)
	{
		// The bounds come from setValue and addValue only; setObject does not widen them.
		if( x<minX || y<minY || x>maxX || y>maxY ) return null;
		Hashtable<Integer, Object> column = object_vt.get(x);
		if( column==null ) return null;
		Object value = column.get(y);
		return value;
	}
	
	public int arithmeticProduct(Matrix matrix)
	{
		int sum=0;
		// Runs from the smaller minimum up to the smaller maximum; cells missing in either matrix
		// contribute 0.
		for(int x=Math.min(this.minX, matrix.minX); x<=this.maxX && x<=matrix.maxX; x++)
		{
			for(int y=Math.min(this.minY, matrix.minY); y<=this.maxY && y<=matrix.maxY; y++)
			{
				sum += this.getValue(x, y)*matrix.getValue(x, y);
			}
		}
		return sum;
	}

	public Enumeration<Integer> getNoneZeroColumnValue()
	{
		return vt.keys();
	}
	
	public Enumeration<Integer> getNoneZeroRow(int x)
	{
		Hashtable<Integer, Integer> column = vt.get(x);
		if( column==null ) return new Hashtable<Integer, Integer>().keys();
		return column.keys();
	}
	
	public int arithmeticProduct2(Matrix matrix)
	{
		int sum=0;
		for(int x=Math.min(this.minX, matrix.minY); x<=this.maxX && x<=matrix.maxY; x++)
		{
			for(int y=Math.min(this.minY, matrix.minX); y<=this.maxY && y<=matrix.maxX; y++)
			{
				sum += this.getValue(x, y)*matrix.getValue(y, x);   //与另一矩阵的转置相乘
			}
		}
		return sum;
	}
	
	public int getSqreSum()
	{
		return sqreSum;
	}
	
	/**
	 * Divides the larger-magnitude of the plain and transposed products by the product of both
	 * matrices' norms, keeping its sign. Returns 0 if either matrix is all zero or either product
	 * is 0.
	 */
	public static double calcCoefficient(Matrix A, Matrix B)
	{
		int sqrA = A.getSqreSum();
		if(sqrA == 0) return 0;
		int sqrB = B.getSqreSum();
		if(sqrB == 0) return 0;
		int pro = A.arithmeticProduct(B);
		int pro2 = A.arithmeticProduct2(B);                    //与转置的乘积
		if( pro==0 || pro2==0 ) return 0;
		if( Math.abs(pro) < Math.abs(pro2) ) pro = pro2;       //取绝对值较大的乘积
		return (double)pro / (Math.sqrt(sqrA) * Math.sqrt(sqrB));
	}
	
	public static Matrix fromStepString(String stepString)
	{
		Matrix m = new Matrix();
		int x,y,ch1,ch2,len=stepString.length();
		// Each adjacent pair of characters is read, with pairs overlapping. For "ABcd", "AB" sets
		// (0,1) to 1, "Bc" is skipped as mixed case, and "cd" sets (2,3) to -1.
		for(int index=0; index<len-1; index++)
		{
			ch1 = stepString.charAt(index);
			ch2 = stepString.charAt(index+1);
			if( ch1>=65 && ch1<=90 && ch2>-65 && ch2<=90 )
			{
				x = ch1 - 65;
				y = ch2 - 65;
				m.setValue(x, y, 1);
			}
			else if( ch1>=97 && ch1<=122 && ch2>=97 && ch2<=122 )
			{
				x = ch1 - 97;
				y = ch2 - 97;
				m.setValue(x, y, -1);
			}
		}
		return m;
	}
}

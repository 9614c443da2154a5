/*
 * Formats ratios and numeric strings with DecimalFormat, the same way as MathComputer, and adds
 * format, which applies any DecimalFormat pattern to a double.
 */
package com.brirorio.util;

import java.text.DecimalFormat;

public class MathTools {
	/**
	 * Divides as double, so a zero sum does not throw; 1 of 4 gives "25.00%".
	 */
	public static String getPercent(int count,int sum){
		double x=(double)count/sum;
		DecimalFormat df=new DecimalFormat("0.00%");
		return df.format(x);
	}
	public static String format(String type,double df){
		DecimalFormat dformat=new DecimalFormat(type);
		return dformat.format(df);
	}
	public static String getRate(int count,int sum){
		double x=(double)count/sum;
		DecimalFormat df=new DecimalFormat("0.00");
		return df.format(x);
	}	 
	/**
	 * Type "0" rounds half up with Math.round to a long. Other types are DecimalFormat patterns,
	 * so "1234.5" with "#,##0.00" gives "1,234.50".
	 */
	public static String numberFormat(String number,String type){
		String formatstring="";
		long formatlong=0;
		if (type.equals("0")){
			formatlong=Math.round(Double.parseDouble(number));
			formatstring=Long.toString(formatlong);
		}else{
			DecimalFormat jeformat=new DecimalFormat(type);
			formatstring=jeformat.format(Double.valueOf(number));
		}		
		return formatstring;
	}
}

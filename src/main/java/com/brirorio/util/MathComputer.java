/*
 * Formats ratios and numeric strings with DecimalFormat.
 */
package com.brirorio.util;

import java.text.DecimalFormat;

public class MathComputer {
	/**
	 * Divides as double, so a zero sum gives infinity or NaN instead of throwing; 1 of 3 gives
	 * "33.33%".
	 */
	public static String getPercent(int count,int sum){
		double x=(double)count/sum;
		DecimalFormat df=new DecimalFormat("0.00%");
		return df.format(x);
	}
	
	public static String getRate(int count,int sum){
		double x=(double)count/sum;
		DecimalFormat df=new DecimalFormat("0.00");
		return df.format(x);
	}
	
	/**
	 * Type "0" rounds half up to a whole number, so "2.5" gives "3"; any other type is used as a
	 * DecimalFormat pattern. Text that is not a number throws NumberFormatException.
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

package com.brirorio.client.ui;

/**
 * Alignment modes for UIUtilities.drawText. They are switch cases there, so the values must stay
 * distinct.
 */
public interface UIConstans {

	/**
	 * 界面中间 Ui centre box constant
	 */
	public static final int Center = 1;
	
	/**
	 * 界面左边
	 */
	public static final int Left = 2;
	
	/**
	 * 界面右边
	 */
	public static final int Right = 3;
	
	/**
	 * 界面左边紧挨中间
	 */
	public static final int LeftCenter=4;
	
	/**
	 * 界面右边紧挨中间
	 */
	public static final int RightCenter=5;
}

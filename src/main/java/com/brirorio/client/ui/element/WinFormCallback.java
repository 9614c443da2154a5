package com.brirorio.client.ui.element;

/**
 * Callbacks run on the event thread. index is the element's position in the form's element list.
 */
public interface WinFormCallback {

	/**
	 * 处理元素之前
	 * 
	 * @param index 元素序号
	 * @param form 窗口
	 */
	public void beforeElement1(int index, WinForm form);

	/**
	 * 元素的值改变之后
	 * 
	 * @param index 元素序号
	 * @param form 窗口
	 */
	public void afterElement(int index, WinForm form);


}

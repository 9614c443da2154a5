/*
 * Collects the SmartFile of each file input in the order they are added, read back by zero-based
 * index.
 */
package com.cymera;

import java.util.ArrayList;

/**
 * SmartUpload.getFiles() 的结果：表单中的全部文件输入框，按表单顺序
 */
public class SmartFiles {
	private ArrayList<SmartFile> files=new ArrayList<SmartFile>();

	void addFile(SmartFile file) {
		files.add(file);
	}

	public int getCount() {
		return files.size();
	}

	public SmartFile getFile(int index) {
		return files.get(index);
	}
}

/*
 * Stands in for com.jacob.activeX.ActiveXComponent of JACOB (the Java-COM bridge): the application
 * object of an Office program started by its program id (Word.Application, Excel.Application,
 * PowerPoint.Application), here the plain stand-in Office of com.jacob.com.Dispatch. Only the
 * members WordTool calls.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {
	public ActiveXComponent(String progId) {
		// This starts no COM program, unlike JACOB.
		super(progId);
	}

	public void setProperty(String propertyName, Variant arg) {
		super.setProperty(propertyName, arg);
	}

	public Variant getProperty(String propertyName) {
		return super.getProperty(propertyName);
	}

	public Variant invoke(String callAction, Variant[] args) {
		return super.invoke(callAction, args);
	}
}

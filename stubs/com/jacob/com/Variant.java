/*
 * Stands in for com.jacob.com.Variant of JACOB (the Java-COM bridge): a value handed to or back from
 * the stand-in Office program of Dispatch. Only the members WordTool calls.
 */
package com.jacob.com;

public class Variant {
	Object value;

	Variant(Object value) {
		this.value = value;
	}

	public Variant(boolean value) {
		this.value = value;
	}

	public Variant(int value) {
		this.value = value;
	}

	public Dispatch toDispatch() {
		if (!(value instanceof Dispatch))
			throw new IllegalStateException("not a dispatch: " + value);
		return (Dispatch) value;
	}
}

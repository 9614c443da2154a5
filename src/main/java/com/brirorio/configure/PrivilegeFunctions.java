/*
 * Ordered in-memory list of PrivilegeFunction objects with lookup by name. count tracks the list
 * size and bounds find, so entries must be added only through addFunction.
 */
package com.brirorio.configure;

import java.util.ArrayList;

class PrivilegeFunctions {

	ArrayList<PrivilegeFunction> functionlist = new ArrayList<PrivilegeFunction>();
	int count = 0;

	public PrivilegeFunctions() {
		functionlist = new ArrayList<PrivilegeFunction>();
		count = 0;
	}

	public void addFunction(PrivilegeFunction function) {
		functionlist.add(function);
		count++;
	}

	public PrivilegeFunction get(int i) {
		return functionlist.get(i);
	}

	public int find(PrivilegeFunction object) {
		for (int i = 0; i < count; i++) {
			PrivilegeFunction function = get(i);
			if (object.equalsFunctionName(function))
				return i;
		}
		return -1;
	}
}

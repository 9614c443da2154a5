/*
 * Holds one field per column in insertion order, read back by position.
 */
package com.brirorio.maintenance;

import java.util.Vector;

public class GeneralMaintenanceResult {
	Vector<GeneralMaintenanceResultField> FieldList = new Vector<GeneralMaintenanceResultField>();
	int Count = 0;

	public GeneralMaintenanceResult() {
	}

	public void add(GeneralMaintenanceResultField field) {
		// Count always equals FieldList's size, so inserting at Count appends.
		FieldList.add(Count, field);
		Count++;
	}

	public GeneralMaintenanceResultField getField(int FieldNum) {
		return FieldList.get(FieldNum);
	}

	public int getCount() {
		return Count;
	}
}

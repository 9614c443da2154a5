/*
 * Read-only lookups of special columns through one shared EntityDAO: by id, all columns, or only
 * those whose Validate column is 1.
 */
package com.brirorio.specialcolumn;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.database.DBException;

import java.util.List;

public class SpecialColumnDAO 
{
	public static final	EntityDAO<SpecialColumn> dao = new EntityDAO<SpecialColumn>(SpecialColumn.descriptor);

	public static SpecialColumn getSpecialColumn(int id) throws DBException {
		return dao.getEntity(id);
	}

	public static List<SpecialColumn> getSpecialColumnList() throws DBException{
		return dao.getEntityList();
	}

	public static List<SpecialColumn> getValidateSpecialColumnList() throws DBException {
		return dao.getEntityList("Validate=1", null);
	}
}

/*
 * Models a special column (a section that articles belong to), matching a row of the SpecialColumn
 * table. The static descriptor gives EntityDAO the column lists, ordering and update SQL.
 * fromResult maps columns by position in the order listed by getSelectField.
 */
package com.brirorio.specialcolumn;

import com.brirorio.common.dao.EntityDescriptor;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class SpecialColumn
{
	int ID;
	String Name; //栏目名称
	String Description; //简介
	Date CreateDate; //创建日期
	/**
	 * Code is the sort key, per getOrder.
	 */
	int Code; //栏目代码
	int Validate;	//有效标志

	public SpecialColumn(int id, String name, String description, Date createDate,
			int code,int validate) {
		ID = id;
		Name = name;
		Description = description;
		CreateDate = createDate;
		Code = code;
		Validate = validate;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public Date getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(Date createDate) {
		CreateDate = createDate;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}
	
	public int getValidate() {
		return Validate;
	}

	public void setValidate(int validate) {
		Validate = validate;
	}

	public boolean isValidate() {
		if(Validate==0) return false;
		return true;
	}

	/*
	 * 重其描述符
	 */
	public final static EntityDescriptor<SpecialColumn> descriptor = new EntityDescriptor<SpecialColumn>() {
 
		@Override
		public boolean PrimaryKeyIsIdentity() {
			return false;
		}

		@Override
		public SpecialColumn fromResult(ResultSet rs) throws SQLException {
			// Positions follow getSelectField: ID, Name, Description, CreateDate (column 4, read
			// through Database.getDate), Code, Validate.
			return new SpecialColumn(rs.getInt(1), rs.getString(2), rs.getString(3),
					Database.getDate(rs, 4), rs.getInt(5),rs.getInt(6));
		}

		@Override
		public String getFrom() {
			return "SpecialColumn";
		}

		@Override
		public String getInsertFiled(int num) {
			// CreateDate is not among the insert columns.
			return "ID, Name, Description, Code, Validate";
		}

		@Override
		public String getMainTable() {
			return "SpecialColumn";
		}

		@Override
		public String getMainTableAbbreviation() {
			return "";
		}

		@Override
		public String getMainTablePrimaryKey() {
			return "ID";
		}

		@Override
		public String getOrder() {
			return "Code";
		}

		@Override
		public String getSelectField() {
			return "ID, Name, Description, CreateDate, Code, Validate";
		}

		@Override
		public String getUpdateSQL(int num) {
			// There are four value placeholders with ID last. CreateDate is not updated.
			return "update SpecialColumn set Name=?, Description=?, Code=?, Validate=? where ID=?";
		}

		@Override
		public String getWhere() {
			// No filter condition is given, unlike Periodical's Validate=1, so invalid columns are
			// not excluded by this descriptor.
			return null;
		}

		@Override
		public boolean isDistinct(SpecialColumn t1, SpecialColumn t2) {
			// Two columns are duplicates only when their IDs are equal.
			if(t1.ID == t2.ID) return true;
			return false;
		}

	};

}

/*
 * Models one issue of a named periodical, matching a row of the Periodical table, with integer
 * flags for validity and publication. The static descriptor supplies the column lists, filter,
 * ordering and SQL that EntityDAO uses, and fromResult builds objects by column position. That
 * position order must stay in step with getSelectField.
 */
package com.brirorio.specialcolumn;

import com.brirorio.common.dao.EntityDescriptor;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Periodical
{
	int ID;
	String Name; //期刊名称
	String Issue; //期次
	String IssueDate; //发布日期
	String Description; //简介
	/**
	 * Validate and Deployed are stored as ints. The isX methods treat 0 as false and any other
	 * value as true.
	 */
	int Validate;	//有效标志
	int Deployed; //发表标志
	Date CreateDate; //创建日期
	/**
	 * Code2 orders the issues within one periodical name, following getOrder "Name, Code2".
	 */
	int Code2; //排序标志

	public Periodical(int id,String name,String issue,String issueDate,String description
			,int validate,int deployed,Date createDate, int code) {
		this.ID = id;
		this.Name = name;		
		this.Issue = issue;
		this.IssueDate=issueDate;
		this.Description=description;
		this.Validate=validate;
		this.Deployed=deployed;
		this.CreateDate=createDate;
		this.Code2=code;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		this.ID = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIssue() {
		return Issue;
	}

	public void setIssue(String issue) {
		Issue = issue;
	}

	public String getIssueDate() {
		return IssueDate;
	}

	public void setIssueDate(String issueDate) {
		IssueDate = issueDate;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getValidate() {
		return Validate;
	}
	
	/**
	 * Any nonzero value, for example 2, counts as valid.
	 */
	public boolean isValidate() {
		if(Validate==0) return false;
		return true;
	}

	public void setValidate(int validate) {
		Validate = validate;
	}

	public int getDeployed() {
		return Deployed;
	}

	public boolean isDeployed() {
		if(Deployed==0) return false;
		return true;
	}	
	public void setDeployed(int deployed) {
		Deployed = deployed;
	}
	
	public Date getCreateDate() {
		return CreateDate;
	}
	
	public void setCreateDate(Date createDate) {
		CreateDate = createDate;
	}
	
	public int getCode2() {
		return Code2;
	}

	public void setCode2(int code2) {
		Code2 = code2;
	}

	/*
	 * 重其描述符
	 */
	public final static EntityDescriptor<Periodical> descriptor = new EntityDescriptor<Periodical>() {

		@Override
		public boolean PrimaryKeyIsIdentity() {

			// Returning false matches ID appearing in the insert field list, so the key is
			// supplied rather than generated.
			return false;
		}

		@Override
		public Periodical fromResult(ResultSet rs) throws SQLException {		 
			// Positions 1 to 9 follow getSelectField. CreateDate is column 8, read through
			// Database.getDate, and Code2 is column 9.
			return new Periodical(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4),rs.getString(5), 
					rs.getInt(6), rs.getInt(7), Database.getDate(rs, 8),rs.getInt(9));
		}
		
		@Override
		public String getFrom() {
			return "Periodical";
		}
		
		@Override
		public String getInsertFiled(int num) { //新增域
			// Validate, Deployed and CreateDate are not among the insert columns.
			return "ID, Name, Issue, IssueDate, Description, Code2";
		}

		@Override
		public String getMainTable() {
			return "Periodical";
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
			return "Name, Code2";
		}

		@Override
		public String getSelectField() {
			return "ID, Name, Issue, IssueDate, Description, Validate, Deployed, CreateDate, Code2";
		}

		@Override
		public String getUpdateSQL(int num) {
			// There are seven value placeholders with ID last. CreateDate is never updated.
			return "update Periodical set Name=?, Issue=?, IssueDate=?, Description=?, Validate=?, Deployed=?, Code2=? where ID=?";
		}

		@Override
		public String getWhere() {
			// The filter string limits rows to those whose Validate is exactly 1.
			return "Validate=1"; //条件
		}

		@Override
		public boolean isDistinct(Periodical t1, Periodical t2) {
			// Different issues of the same periodical match here, because only the names are
			// compared, ignoring case.
			return t1.Name.equalsIgnoreCase(t2.Name);  //判重条件（名称相同）
		}

	};

}

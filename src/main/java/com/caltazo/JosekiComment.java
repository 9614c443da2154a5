/*
 * Holds one JosekiComment row with its creator's and last editor's names, and supplies an
 * EntityDescriptor whose SQL fragments let EntityDAO select, insert and update those rows.
 * Selection joins JosekiComment to SiteUser twice, once as creator and once as editor, and
 * fromResult reads the ten selected columns back in order.
 */
package com.caltazo;

import com.brirorio.common.dao.EntityDescriptor;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class JosekiComment {
	int ID;
	String Step;
	String Comment;
	String LetterList;
	Date   CreateDate;	
	int	   CreatorID;
	String CreatorName;	
	Date   LastEditDate;
	int    LastEditorID;	
	String LastEditorName;
	
	public JosekiComment(
			int ID,
			String Step,
			String Comment,			
			String LetterList,
			Date   CreateDate,
			int	   CreatorID,
			String CreatorName,
			Date   LastEditDate,
			int    LastEditorID,
			String LastEditorName)
	{
		this.ID=ID;
		this.Step=Step;
		this.Comment=Comment;		
		this.LetterList=LetterList;
		this.CreateDate=CreateDate;
		this.CreatorID=CreatorID;
		this.CreatorName=CreatorName;
		this.LastEditDate=LastEditDate;
		this.LastEditorID=LastEditorID;
		this.LastEditorName=LastEditorName;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getStep() {
		return Step;
	}

	public void setStep(String step) {
		Step = step;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}
	
	
	public String getLetterList() {
		return LetterList;
	}

	public void setLetterList(String letterList) {
		LetterList = letterList;
	}
	

	public Date getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(Date createDate) {
		CreateDate = createDate;
	}

	public int getCreatorID() {
		return CreatorID;
	}

	public void setCreatorID(int creatorID) {
		CreatorID = creatorID;
	}

	public String getCreatorName() {
		return CreatorName;
	}

	public void setCreatorName(String creatorName) {
		CreatorName = creatorName;
	}

	public Date getLastEditDate() {
		return LastEditDate;
	}

	public void setLastEditDate(Date lastEditDate) {
		LastEditDate = lastEditDate;
	}

	public int getLastEditorID() {
		return LastEditorID;
	}

	public void setLastEditorID(int lastEditorID) {
		LastEditorID = lastEditorID;
	}

	public String getLastEditorName() {
		return LastEditorName;
	}

	public void setLastEditorName(String lastEditorName) {
		LastEditorName = lastEditorName;
	}
	

	/**
	 * Shared descriptor; JosekiCommentDAO builds its EntityDAO from it.
	 */
	static EntityDescriptor<JosekiComment> descriptor = new EntityDescriptor<JosekiComment>() {
		
		@Override
		public String getWhere() {			
			// *= is the older SQL Server outer-join syntax, so a comment whose creator or editor
			// has no SiteUser row is still returned, with a null name.
			return "jc.CreatorID*=crt.ID and jc.LastEditorID*=edt.ID";
		}
		
		
		@Override
		public String getUpdateSQL(int num) {
			// Variant 1 keys the update on ID and any other number keys it on Step; the
			// placeholders take comment, letter list and editor ID, then the key, in the order
			// JosekiCommentDAO passes them. getDate() stamps LastEditDate on the database server.
			return num==1?"update JosekiComment set Comment=?,LetterList=?,LastEditorID=?,LastEditDate=getDate() where ID=?":
				           "update JosekiComment set Comment=?,LetterList=?,LastEditorID=?,LastEditDate=getDate() where Step=?";
		}
		
		
		@Override
		public String getSelectField() {	
			return "jc.ID,jc.Step,jc.Comment,jc.LetterList,jc.CreateDate,jc.CreatorID,crt.FullName,jc.LastEditDate,jc.LastEditorID,edt.FullName";
		}
		
		
		@Override
		public String getOrder() {
			return null;
		}
		
		
		@Override
		public String getMainTablePrimaryKey() {			
			return "ID";
		}
		
		
		@Override
		public String getMainTableAbbreviation() {			
			return "JosekiComment.";
		}
		
		@Override
		public String getMainTable() {			
			return "JosekiComment";
		}
		
		@Override
		public String getInsertFiled(int num) {			
			// Variant 1 lists five columns without LastEditorID; any other number adds it as a
			// sixth.
			return num==1?
					"ID,Step,Comment,LetterList,CreatorID":
					"ID,Step,Comment,LetterList,CreatorID,LastEditorID";
		}
		
		@Override
		public String getFrom() {
			// Two aliases of SiteUser let one row carry both the creator's and the editor's names.
			return "JosekiComment jc,SiteUser crt,SiteUser edt";
		}
		
		@Override
		public JosekiComment fromResult(ResultSet rs) throws SQLException {
			// Columns are read by 1-based position, so this order must match getSelectField
			// exactly: the seventh value is crt.FullName and the tenth is edt.FullName.
			int i=0;			
			return new JosekiComment(
					rs.getInt(++i),
					rs.getString(++i),
					rs.getString(++i),
					rs.getString(++i),
					Database.getDate(rs, ++i),
					rs.getInt(++i),
					rs.getString(++i),
					Database.getDate(rs, ++i),
					rs.getInt(++i),
					rs.getString(++i));
		}
		
		
		@Override
		public boolean isDistinct(JosekiComment t1, JosekiComment t2) {			
			return false;
		}	
		
		@Override
		public boolean PrimaryKeyIsIdentity() {			
			return false;
		}
	};
	

	public static EntityDescriptor<JosekiComment> getEntityDescriptor() {		
		return descriptor;
	}

}

/*
 * Describes an article uploaded into a special column. Its fields come partly from the
 * SpecialColumnArticle table and partly from the joined SiteUser and SpecialColumn rows. The
 * descriptor selects across the three tables, joins them through getWhere and picks one of four
 * update statements by number. The Content blob is not part of the select list, so it is read and
 * written apart from the other fields.
 */
package com.brirorio.specialcolumn;

import com.brirorio.common.dao.EntityDescriptor;
import com.brirorio.database.Database;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class SpecialColumnArticle
{
	int ID;
	String Title; 		//文章标题
	int UploaderID;		//文章上传者ID
	/**
	 * Filled from SiteUser.LoginName through the join, not from a column of the article table.
	 */
	String UploaderName;  //文章上传者名
	/**
	 * Filled from SiteUser.FullName through the join.
	 */
	String UploaderFullName;  //文章上传者
	String Author;		//文章实际作者
	int SpecialColumnID; //文章所属栏目ID
	/**
	 * Filled from SpecialColumn.Name through the join.
	 */
	String SpecialColumnName; //文章所属栏目名
	Date UploadDate;	//文章上传日期
	String Extension;	//后缀名
	int Length;		//文章长度
	int Deployed;	//发表标志	
	/**
	 * Stays null after fromResult until setContent is called.
	 */
	Blob Content;

	public SpecialColumnArticle(int id, String title, int uploaderid, String uploaderName,String uploaderFullName,
			String author,int specialColumnID, String specialColumnName, Date uploadDate,String extension,int length,int deployed) {
		this.ID = id;
		this.Title = title;
		this.UploaderID = uploaderid;
		this.UploaderName = uploaderName;
		this.UploaderFullName = uploaderFullName;
		this.Author=author;
		this.SpecialColumnID=specialColumnID;
		this.SpecialColumnName=specialColumnName;
		this.UploadDate=uploadDate;
		this.Extension=extension;
		this.Length=length;
		this.Deployed=deployed;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		this.ID = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public int getUploaderID() {
		return UploaderID;
	}

	public void setUploaderID(int uploaderID) {
		UploaderID = uploaderID;
	}
	
	public String getUploaderName() {
		return UploaderName;
	}
	
	public void setUploaderName(String uploaderName) {
		UploaderName = uploaderName;
	}


	public String getUploaderFullName() {
		return UploaderFullName;
	}

	public void setUploaderFullName(String uploaderFullName) {
		UploaderFullName = uploaderFullName;
	}
	
	public String getAuthor() {
		return Author;
	}
	
	public void setAuthor(String author) {
		Author = author;
	}
	
	public Date getUploadDate() {
		return UploadDate;
	}

	public String getUploadDateString() {
		// %1$tF formats the date as yyyy-MM-dd. A null date formats as "null".
		return String.format("%1$tF", this.UploadDate);
	}

	public String getUploadDatetimeString() {
		// Appends the 24-hour time as HH:mm:ss after the date.
		return String.format("%1$tF %1$tT", this.UploadDate);
	}
	
	public void setUploadDate(Date uploadDate) {
		UploadDate = uploadDate;
	}

	public String getExtension() {
		return Extension;
	}
	
	public void setExtension(String extension) {
		Extension = extension;
	}

	public int getLength() {
		return Length;
	}
	
	public void setLength(int length) {
		Length = length;
	}

	public int getSpecialColumnID() {
		return SpecialColumnID;
	}
	
	public void setSpecialColumnID(int specialColumnID) {
		SpecialColumnID = specialColumnID;
	}

	public String getSpecialColumnName() {
		return SpecialColumnName;
	}

	public void setSpecialColumnName(String specialColumnName) {
		SpecialColumnName = specialColumnName;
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
	
	public Blob getContent() {
		return Content;
	}

	public void setContent(Blob content) {
		this.Content = content;
	}
	
	/*
	 * 重载描述符
	 */
	static EntityDescriptor<SpecialColumnArticle> descriptor = new EntityDescriptor<SpecialColumnArticle>() {

		@Override
		public boolean PrimaryKeyIsIdentity() {		 

			return false;
		}

		@Override
		public SpecialColumnArticle fromResult(ResultSet rs) throws SQLException {			
			// Column 4 is the uploader's login name, 5 their full name, 7 and 8 the column's ID
			// and name, and 9 the upload date read through Database.getDate.
			return new SpecialColumnArticle(rs.getInt(1), rs.getString(2), rs.getInt(3),rs.getString(4),rs.getString(5),
						rs.getString(6),rs.getInt(7), rs.getString(8),Database.getDate(rs, 9),
						rs.getString(10),rs.getInt(11),rs.getInt(12));
		}

		@Override
		public String getFrom() { //域表引用列表
			return "SpecialColumnArticle, SiteUser, SpecialColumn";
		}

		@Override
		public String getInsertFiled(int num) { //新增域
			// Inserts write the ColumnID column, while the select list reads the column's ID from
			// SpecialColumn through the join.
			return "ID, ColumnID, Title, UploaderID, Author, Extension, Length";
		}

		@Override
		public String getMainTable() {
			return "SpecialColumnArticle";
		}

		@Override
		public String getMainTableAbbreviation() {
			// This prefix includes a trailing dot, unlike the empty prefix in the single-table
			// descriptors.
			return "SpecialColumnArticle.";
		}

		@Override
		public String getMainTablePrimaryKey() {
			return "ID";
		}

		@Override
		public String getOrder() { //排序条件
			// Newest uploads come first.
			return "SpecialColumnArticle.UploadDate desc";
		}

		@Override
		public String getSelectField() { //需要的数据域
			return "SpecialColumnArticle.ID,SpecialColumnArticle.Title,SpecialColumnArticle.UploaderID,SiteUser.LoginName,SiteUser.FullName,"+
		           "SpecialColumnArticle.Author,SpecialColumn.ID,SpecialColumn.Name,SpecialColumnArticle.UploadDate,"+
				   "SpecialColumnArticle.Extension,SpecialColumnArticle.Length,SpecialColumnArticle.Deployed";
		}

		@Override
		public String getUpdateSQL(int num) {
			//更新条件
			if(num==1) return "update SpecialColumnArticle set Title=?, UploaderID=?, Author=?,Extension=?, Length=? where ID=?";
			// Update 1 is the uploader's full edit including file metadata. Update 2 records the
			// editor and stamps EditDate. Update 3 sets only Deployed. Any other number writes the
			// Content blob. In every statement ID is the last placeholder.
			if(num==2) return "update SpecialColumnArticle set Title=?, EditorID=?, Author=?, EditDate=getdate() where ID=?";
			if(num==3) return "update SpecialColumnArticle set Deployed=? where ID=?";
			return "update SpecialColumnArticle set Content=? where ID=?";
		}

		@Override
		public String getWhere() { //连接条件，两域表引用连接（需要加上表前缀）
			// Without this condition the three comma-joined tables would form a cross product. As
			// an inner join, it drops articles whose uploader or column row is missing.
			return "SpecialColumnArticle.UploaderID=SiteUser.ID and SpecialColumnArticle.ColumnID=SpecialColumn.ID";
		}

		@Override
		public boolean isDistinct(SpecialColumnArticle t1,SpecialColumnArticle t2) { //判重条件
			// Two articles are duplicates only when their IDs are equal.
			if(t1.ID == t2.ID) return true;
			return false;
		}

	};
	
}

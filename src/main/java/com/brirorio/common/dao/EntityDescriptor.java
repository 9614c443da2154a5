/*
 * Abstract base that supplies the table names, field lists and clause fragments used to build SQL,
 * maps a ResultSet row to a T, and binds parameter values to insert and update statements.
 * Subclasses supply the fragments, the row mapping and the SQL text. The two concrete binders walk
 * a varargs list and choose the JDBC setter from each value's runtime type. The insert binder
 * reserves parameter 1 for the id, so values start at parameter 2.
 */
package com.brirorio.common.dao;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * 实体描述符，提供生成SQL语句所需的表、字段以及参数赋值
 * @param <T>
 * 
 */
public abstract class EntityDescriptor<T> {

	/**
	 * 此函数返回主键
	 * 
	 * @return 主键，如果是整形就不使用单引号，否则使用单引号
	 */
	public abstract String getMainTablePrimaryKey();

	/**
	 * 此函数返回主键是否是自动增加的值
	 * 
	 * @return
	 */
	public abstract boolean PrimaryKeyIsIdentity();

	/**
	 * 返回对象对应的主要数据表
	 * 
	 * @return
	 */
	public abstract String getMainTable();

	/**
	 * 返回对象对应主要数据表中要显示的所有数据库字段
	 * 
	 * @return 所有字段，请在最前加逗号
	 */
	public abstract String getSelectField();

	/**
	 * 取主要数据表的别名
	 * 
	 * @return
	 */
	public abstract String getMainTableAbbreviation();

	/**
	 * 返回对象对应的from语句中后续的tables
	 * 
	 * @return 除主要数据库外的其他数据库，请在最前加逗号
	 */
	public abstract String getFrom();

	/**
	 * 返回对象对应的where字句
	 * 
	 * @return 条件，请在最前加"and"
	 */
	public abstract String getWhere();

	/**
	 * 返回对象对应的排序字段型
	 * 
	 * @return 排序字段，请在最前加逗号
	 */
	public abstract String getOrder();

	/**
	 * 赋值
	 * 
	 * @param rs
	 * @return 对象，不可为空
	 * @throws SQLException
	 */
	public abstract T fromResult(ResultSet rs) throws SQLException;

	/**
	 * 比较两个对象是否相同的
	 * 
	 * @param leader
	 * @param follower
	 * @return 相同为true，否则false
	 */
	public abstract boolean isDistinct(T leader, T follower);

	/**
	 * 用于构造Insert SQL语句
	 * 
	 * @return
	 */
	public abstract String getInsertFiled(int num);

	/**
	 * 设置insert语句中的值，InputStream后面紧跟其长度
	 * 
	 * @param ps
	 * @param id
	 * @param values
	 * @throws SQLException
	 */
	public void setInsertValue(int num, PreparedStatement ps, int id, Object... values) throws SQLException {

		// i indexes values and column indexes JDBC parameters. They drift apart after an
		// InputStream, because its length takes an extra entry of values but only one column. For
		// example, ("a", stream, 10, 5L) binds "a" to 2, the stream with length 10 to 3, and 5L to
		// 4.
		int i = 0;
		int column = 2;
		// The statement prepared for ps must have the key as its first placeholder, since every
		// value is bound after it.
		ps.setInt(1, id);
		while (i < values.length) {
			Object obj = values[i];
			// The setter is chosen by runtime type. A java.util.Date is converted through
			// getTime() to a java.sql.Date. A value of a type not listed, such as Boolean, binds
			// nothing, but its column is still counted.
			if (obj instanceof Integer)
				ps.setInt(column, (obj == null) ? null : (Integer) obj);
			if (obj instanceof Long)
				ps.setLong(column, (obj == null) ? null : (Long) obj);
			else if (obj instanceof String)
				ps.setString(column, (obj == null) ? null : (String) obj);
			else if (obj instanceof Float)
				ps.setFloat(column, (obj == null) ? null : (Float) obj);
			else if (obj instanceof Double)
				ps.setDouble(column, (obj == null) ? null : (Double) obj);
			else if (obj instanceof Date)
				ps.setDate(column, (obj == null) ? null : new java.sql.Date(((Date) obj).getTime()));
			else if (obj instanceof InputStream)
				ps.setBinaryStream(column, (InputStream) obj, (Integer) values[++i]);
			else if (obj == null)
				ps.setObject(column, null);

			i++;
			column++;
		}
	}

	/**
	 * 根据num生成相应的Update SQL
	 * 
	 * @param num
	 * @return
	 */
	public abstract String getUpdateSQL(int num);

	/**
	 * 给Update SQL语句赋值，InputStream后面紧跟其长度
	 * 
	 * @param ps
	 * @param values
	 * @throws SQLException
	 */
	void setUpdateValue(int num, PreparedStatement ps, Object... values) throws SQLException {
		// Uses the same type dispatch as setInsertValue, but there is no leading id, so binding
		// starts at parameter 1.
		int i = 0;
		int column = 1;

		while (i < values.length) {
			Object obj = values[i];
			if (obj instanceof Integer)
				ps.setInt(column, (obj == null) ? null : (Integer) obj);
			else if (obj instanceof Long)
				ps.setLong(column, (obj == null) ? null : (Long) obj);
			else if (obj instanceof String)
				ps.setString(column, (obj == null) ? null : (String) obj);
			else if (obj instanceof Float)
				ps.setFloat(column, (obj == null) ? null : (Float) obj);
			else if (obj instanceof Double)
				ps.setDouble(column, (obj == null) ? null : (Double) obj);
			else if (obj instanceof Date)
				ps.setDate(column, (obj == null) ? null : new java.sql.Date(((Date) obj).getTime()));
			else if (obj instanceof InputStream)
				ps.setBinaryStream(column, (InputStream) obj, (Integer) values[++i]);
			else if (obj == null)
				ps.setObject(column, null);
			i++;
			column++;
		}
	}
}

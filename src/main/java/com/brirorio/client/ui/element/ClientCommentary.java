/*
 * Wraps a two-column GridTable (user, content) used as a commentary log. The constructor styles it
 * with a fixed background colour and 20 blank rows. Each log call tidies the message before
 * passing it, and any row pointer, on to the table. It returns the table's row pointer so a caller
 * can write to that row again later.
 */
package com.brirorio.client.ui.element;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ClientCommentary
{
	/**
	 * Created with the field so the constructor can style it; a table passed to setCommentaryTable
	 * skips that styling, but every later call goes to it.
	 */
	GridTable commentaryTable = new GridTable(new String[] { "用户", "内容" }, true, true, false);
	
	public ClientCommentary()
	{
		commentaryTable.setShortTime(true);
		commentaryTable.setStyle(0, 60, -1);
		commentaryTable.setStyle(1, 120, -1);
		commentaryTable.hideHeader();
		// 设置table背景
		JTable table = commentaryTable.getTable();
		table.setBackground(new Color(0xc7, 0xb7, 0x94));
		table.setOpaque(true);
		commentaryTable.getComponent().setBackground(new Color(0xc7, 0xb7, 0x94));
		commentaryTable.getComponent().setOpaque(true);
		// 初始化显示背景
		for(int i = 0; i < 20; i++)
		{
			commentaryTable.insertInfor0("", "");
		}
	}

	public void setCommentaryTable(GridTable _logTable)
	{
		this.commentaryTable = _logTable;
	}

	public JScrollPane getComponent()
	{
		return commentaryTable.getComponent();
	}
	
	/**
	 * 写入日志
	 * 
	 * @param username
	 * @param msg
	 */
	public GridTable.RowPtr log(String username, String msg)
	{
		// trim strips leading and trailing characters up to space, line breaks included, so "
		// hi\r\n" reaches the table as "hi".
		msg = msg.trim();
		while(msg.endsWith("\r\n"))
		{
			msg = msg.substring(0, msg.length() - 2);
			msg = msg.trim();
		}
		GridTable.RowPtr rowPtr = commentaryTable.log(username, msg);
		return rowPtr;
	}
	
	public void seekLast()
	{
		commentaryTable.seekLastRow();
	}

	/**
	 * 继续写入日志
	 * 
	 * @param row
	 * @param msg
	 */
	public GridTable.RowPtr log(GridTable.RowPtr row, String type, String msg)
	{
		// Same tidying as the two-argument log, here applied before writing through an existing
		// row pointer.
		msg = msg.trim();
		while(msg.endsWith("\r\n"))
		{
			msg = msg.substring(0, msg.length() - 2);
			msg = msg.trim();
		}
		return commentaryTable.log(row, type, msg);
	}

	public void deleteTableRow()
	{
		commentaryTable.deleteUnnecessaryRow();
	}
	
	/**
	 * 写入一般性信息
	 * 
	 * @param inf
	 */
	public void logInfor(GridTable.RowPtr row, String inf)
	{
		log(row, "", inf);
	}
}

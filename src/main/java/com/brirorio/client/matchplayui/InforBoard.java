/*
 * Lays out a match information panel as rows of GridBagLayout label pairs: a right-aligned caption
 * and an empty value label, which is returned and stored in the superclass fields. When total is
 * false, initGUI skips the time and turn value labels, and it adds the message table only when
 * total or Main.debug is set. refresh tints the background according to whether the match has
 * ended, then lets the superclass do the rest.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.client.Main;
import com.brirorio.client.ui.UIHelper;
import com.brirorio.client.ui.element.GridTable;
import com.brirorio.client.ui.element.MatchPlayInforPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class InforBoard   extends MatchPlayInforPanel {

	private static final long serialVersionUID = -2376941293854522673L;
		
	/**
	 * Defaults total to true, which gives the full layout.
	 */
	public InforBoard ( MatchInformation mpu ){
		this( mpu , true );
	}

	public InforBoard ( MatchInformation mpu , boolean total ){
		super( mpu ,total  );
	}

	@Override
	public void initGUI() {
		GridBagLayout layout = new GridBagLayout(); 
		setLayout ( layout );

		blackname	 = addLabelComponent	( "执黑" 	, false );
		// A null name adds only the value label, with no caption cell in front of it.
		if( total ) blackTime = addLabelComponent	( null			, false );
		if( total ) blackTurn = addLabelComponent	( null			, true);
		whitename= addLabelComponent	( "执白" 	, false );
		if( total ) whiteTime = addLabelComponent	( null			, false );
		if( total ) whiteTurn = addLabelComponent	( null			, true );
		rule	 = addLabelComponent	( "规则" 	, false );
		result	 = addLabelComponent	( "结果" 	, true );

		handnumber 		= addLabelComponent ( "落子手数"		, true );
		blackchizi 		= addLabelComponent ( "黑方吃子"		, false );
		whitechizi 		= addLabelComponent ( "白方吃子"		, true );
		status = addLabelComponent ( "状态"		, true );
		situation 		= addLabelComponent ( "形势"		, true );
		if( total || Main.debug ) inforTable = addGridTableComponent( "信息"		, true );

	}

	/**
	 * Appends a colon when the caption has none, so "规则" becomes "规则：". The value label gets
	 * weightx 2.0, twice the caption's weight, and spans REMAINDER when endline is true. The
	 * caller receives the value label, not the caption.
	 */
	JLabel addLabelComponent( String name , boolean endline ){
		if( name != null )	{
			if(!(name.endsWith("：") || name.endsWith(":"))) name += "：";
			( UIHelper.addComponent( this, new JLabel( name )	, 1, 1.0, 1.0, 1, 1 ) ).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return UIHelper.addComponent( this, new JLabel( "" ), 1, 2.0, 1.0, endline ? GridBagConstraints.REMAINDER : 1, 1 );
	}

	/**
	 * A named area gets its caption plus an empty label spanning REMAINDER before the scroll pane.
	 * The area wraps lines, always shows a vertical scrollbar and never a horizontal one, and the
	 * inner JTextArea is returned rather than the pane.
	 */
	JTextArea addTextAeraComponent( String name, int row , boolean endline ){
		if( name != null ) {
			if(!(name.endsWith("：") || name.endsWith(":"))) name += "：";
			( UIHelper.addComponent( this, new JLabel( name )		, 1, 1.0, 1.0, 1, 1 ) ).setHorizontalAlignment(SwingConstants.RIGHT);		
			( UIHelper.addComponent( this, new JLabel( ""	)		, 1, 1.0, 1.0, GridBagConstraints.REMAINDER, 1 ) ).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		// Java中多行文本框加滚动条
		JTextArea textArea = new JTextArea();
		textArea.setLineWrap(true);
		JScrollPane jsp = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,	ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		textArea.setRows(row);
		UIHelper.addComponent( this, jsp		, 1, 0.0, 1.0, endline ? GridBagConstraints.REMAINDER : 1, 1 );
		return textArea;
	}
	
	/**
	 * weighty 6.0 gives the single-column table most of the spare vertical space, and its header
	 * is hidden.
	 */
	GridTable addGridTableComponent( String name, boolean endline ){
		if( name != null ) {
			if(!(name.endsWith("：") || name.endsWith(":"))) name += "：";
			( UIHelper.addComponent( this, new JLabel( name )		, 1, 1.0, 1.0, 1, 1 ) ).setHorizontalAlignment(SwingConstants.RIGHT);		
		}
		GridTable gTable =new GridTable(new String[]{"消息"},true, true, false);
		UIHelper.addComponent( this, gTable.getComponent()		, 1, 0.0, 6.0, endline ? GridBagConstraints.REMAINDER : 1, 1 );
		gTable.setStyle(0,120,0);
		gTable.hideHeader();
		

		return gTable;
	}
	
	static Color endColor = new Color(240,240,240);
	public void refresh(boolean updateTime){
	
		// The background is set before super.refresh runs, so it already reflects whether the
		// match has ended.
		setBackground( mpu.isEnd()?endColor:Color.white );
		
		super.refresh(updateTime);
	}
	
	/**
	 * Returns the current laid-out height, whereas the fixed-layout variant returns a stored
	 * value.
	 */
	public int getPanelHeight() {
		return getHeight();
	}

}

/*
 * Attaches a right-click popup with undo, redo, cut, copy, paste and select-all to a text
 * component. Construction registers the instance as the component's mouse listener and an
 * UndoManager on its document. Each right-button press refreshes which items are enabled from the
 * selection, clipboard and undo history before showing the menu. Item clicks route through action
 * to the matching component or UndoManager call.
 */
package com.brirorio.client.ui.element;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class EditorRightclickedMenu implements MouseListener
{
	/**
	 * 控件
	 */
	JTextComponent tc;
	/**
	 * 弹出菜单
	 */
	private JPopupMenu pop = null;
	/**
	 * 复制
	 */
	private JMenuItem copy = null;
	/**
	 * 粘贴
	 */
	private JMenuItem paste = null;
	/**
	 * 剪切
	 */
	private JMenuItem cut = null;
	/**
	 * 选择全部
	 */
	private JMenuItem selectAll = null;
	/**
	 * 撤销
	 */
	private JMenuItem undo = null;
	/**
	 * 重做
	 */
	private JMenuItem redo = null;
	/**
	 * 撤销管理器
	 */
	private UndoManager undoManager = null;

	/**
	 * No reference has to be kept: registration as the component's mouse listener keeps the
	 * instance reachable.
	 */
	public static void addTo(JTextComponent tc)
	{
		new EditorRightclickedMenu(tc);
	}

	public EditorRightclickedMenu(JTextComponent tc)
	{
		this.tc = tc;
		init();
	}

	/**
	 * 初始化菜单
	 */
	private void init()
	{
		
		tc.addMouseListener(this);
		undoManager = new UndoManager();
		// Only edits made after this point are undoable, and only on this document; a document set
		// on the component later is not tracked.
		tc.getDocument().addUndoableEditListener(undoManager);
		pop = new JPopupMenu();
		pop.add(undo = new JMenuItem("撤销"));
		pop.add(new JPopupMenu.Separator());
		pop.add(cut = new JMenuItem("剪切"));
		pop.add(copy = new JMenuItem("复制"));
		pop.add(paste = new JMenuItem("粘贴"));
		pop.add(redo = new JMenuItem("重做"));
		pop.add(new JPopupMenu.Separator());
		pop.add(selectAll = new JMenuItem("全选"));
		selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK)); // 添加快捷键
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK)); // 添加快捷键
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK)); // 添加快捷键
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK)); // 添加快捷键
		undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK)); // 添加快捷键
		redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK)); // 添加快捷键
		// 事件监听器
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				action(e);
			}
		};
		selectAll.addActionListener(actionListener);
		copy.addActionListener(actionListener);
		paste.addActionListener(actionListener);
		cut.addActionListener(actionListener);
		undo.addActionListener(actionListener);
		redo.addActionListener(actionListener);
		// 添加到窗口中
		tc.add(pop);
	}

	/**
	 * 处理事件
	 * 
	 * @param e
	 */
	public void action(ActionEvent e)
	{
		// A JMenuItem's action command defaults to its label, so dispatch compares it with each
		// item's text; labels must stay distinct, and renaming an item changes its command too.
		String str = e.getActionCommand();
		if(str.equals(selectAll.getText()))
		{// 全选
			tc.selectAll();
		}
		else if(str.equals(copy.getText()))
		{// 复制
			tc.copy();
		}
		else if(str.equals(paste.getText()))
		{// 粘贴
			tc.paste();
		}
		else if(str.equals(cut.getText()))
		{// 剪切
			tc.cut();
		}
		else if(str.equals(undo.getText()))
		{// 撤销
			// UndoManager throws when nothing can be undone or redone, so both branches check
			// first.
			if(undoManager.canUndo())
			{
				undoManager.undo();
			}
		}
		else if(str.equals(redo.getText()))
		{// 重做
			if(undoManager.canRedo())
			{
				undoManager.redo();
			}
		}
	}

	/**
	 * 剪贴板中是否是字符串
	 * 
	 * @return
	 */
	public boolean isClipboardString()
	{
		boolean b = false;
		Clipboard clipboard = tc.getToolkit().getSystemClipboard();
		Transferable content = clipboard.getContents(this);
		// Any failure, including an empty clipboard giving null contents or content with no text
		// form, lands in the catch and leaves the result false.
		try
		{
			if(content.getTransferData(DataFlavor.stringFlavor) instanceof String)
			{
				b = true;
			}
		}
		catch(Exception e)
		{
		}
		return b;
	}

	/**
	 * 判断是否可以复制
	 */
	public boolean isCanCopy()
	{
		boolean b = false;
		int start = tc.getSelectionStart();
		int end = tc.getSelectionEnd();
		// Equal start and end means only a caret, so copy and cut stay disabled.
		if(start != end)
		{
			b = true;
		}
		return b;
	}

	/**
	 * 鼠标按下事件
	 * 
	 * @param e
	 */
	public void mousePressed(MouseEvent e)
	{
		// Enabled states are recomputed on every right press, so the menu reflects the selection,
		// clipboard and undo history at that moment.
		if(e.getButton() == MouseEvent.BUTTON3)
		{// 如果是鼠标右键
			copy.setEnabled(isCanCopy());
			paste.setEnabled(isClipboardString());
			cut.setEnabled(isCanCopy());
			undo.setEnabled(undoManager.canUndo());
			redo.setEnabled(undoManager.canRedo());
			// The popup opens at the press point, in the component's coordinates.
			pop.show(tc, e.getX(), e.getY());
		}
	}

	// 没有实现的MouseListener接口的方法
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

}

/*
 * Shows a modal dialog that splits its prompt on "\r" into one label per line, sizes itself from
 * the line count and centres on the owner window or, without one, the screen. The constructor
 * calls setVisible(true) on a modal dialog, so it returns only after the dialog is closed. The
 * caller therefore reads isConfirm right after construction.
 */
package com.brirorio.client.ui.element;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Confirm extends javax.swing.JDialog
{
	private static final long serialVersionUID = 329905422095538570L;
	private final static int lineheight = 25;
	int x, y, width, height;
	String prompt;
	String[] prompts;

	/**
	 * Stays false unless the confirm button is pressed, so closing from the title bar reads as
	 * declined.
	 */
	boolean confirm = false;
	boolean cancel = true;
	JTextField inputField;

	public Confirm(String title, String prompt)
	{
		this(title, prompt, true);
	}

	public Confirm(String title, String prompt, boolean cancel)
	{
		// Both shorter constructors end here with a null owner, so their dialog centres on the
		// screen.
		this(title, prompt, null);
	}

	public Confirm(String title, String prompt, Window frame)
	{
		super(frame);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Point orig = new Point();
		if(frame != null)
		{
			dim = frame.getSize();
			orig = frame.getLocation();
		}
		this.prompt = prompt;
		prompts = prompt.split("\r");

		// 表单显示
		width = 500;
		// Height grows 25 per line: three lines give 275, and on a 1080-pixel-high screen y
		// becomes (1080 - 275) / 2 = 402.
		height = 200 + 25 * prompts.length;
		x = orig.x + (dim.width - width) / 2;
		y = orig.y + (dim.height - height) / 2;
		setModal(true);

		setTitle(title);
		setResizable(false);
		this.setSize(width, height);
		this.setLocation(x, y);
		initGUI();
		this.setVisible(true);
	}

	public boolean isConfirm()
	{
		return confirm;
	}

	private void initGUI()
	{
		try
		{
			this.getContentPane().setLayout(null);

			JPanel outer = new JPanel();
			getContentPane().add(outer);
			// Label and button panels move down 25 per prompt line, in step with the dialog
			// height.
			outer.setBounds(26, 10, 440, 60 + 25 * prompts.length);
			outer.setLayout(null);

			Font font = new Font("宋体", Font.PLAIN, 14);
			for(int index = 0; index < prompts.length; index++)
			{
				String p = prompts[index];

				JLabel one = new JLabel();
				one.setFont(font);
				outer.add(one);
				one.setText(p);
				one.setBounds(20, 41 + 25 * index, 400, 15);
			}

			JPanel outer1 = new JPanel();
			getContentPane().add(outer1);
			outer1.setBounds(36, 100 + 25 * prompts.length, 323, 54);
			outer1.setLayout(null);

			JButton button = new JButton("确认");
			// With the cancel button the confirm button sits at 130 beside it at 232; alone it
			// moves to 181.
			button.setBounds(cancel ? 130 : 181, 10, 60, 25);
			outer1.add(button);
			button.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					confirm = true;
					closeWindow();
				}
			});

			if(cancel)
			{
				JButton button1 = new JButton("取消");
				button1.setBounds(232, 10, 60, 25);
				outer1.add(button1);
				button1.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						confirm = false;
						closeWindow();
					}
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void closeWindow()
	{
		dispose();
	}

}

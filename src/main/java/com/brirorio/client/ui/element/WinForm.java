/*
 * Builds a modal input dialog from an ordered list of WinElement descriptors and lets the caller
 * read the entered values after it closes. Callers add elements and buttons, may set a
 * WinFormCallback, then call perform(), which runs initGUI and then shows the dialog; because the
 * dialog is modal, setVisible blocks until it is disposed. Elements of type 100 become buttons in
 * a bottom panel, and the others get a label plus a text field, combo box or check box in the top
 * panel. Listeners copy component state into each element's value and notify afterElement with the
 * element's list index. pressbutton records which button closed the form.
 */
package com.brirorio.client.ui.element;

import com.brirorio.util.Tools;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

/**
 * 弹出式表单，用于接收用户输入
 */
public class WinForm extends JDialog {

	private static final long serialVersionUID = -4045077384019996158L;

	/**
	 * Insertion order matters: the index used by getValue, getElement and afterElement is the
	 * position in this list, buttons included.
	 */
	ArrayList<WinElement> elist = new ArrayList<WinElement>();

	String title;
	/**
	 * 1-based order of the last pressed button, counted among buttons only; 0 until a button is
	 * pressed.
	 */
	int pressbutton;
	/**
	 * Order of the cancel button. initGUI sets it when a cancel element exists; the width
	 * constructor leaves it at the int default 0.
	 */
	int cancelbutton;
	/**
	 * Width in pixels of both panels; the dialog itself is 30 px wider.
	 */
	int width;

	/**
	 * Optional; while null, value changes are stored but no afterElement call is made.
	 */
	WinFormCallback callback;

	// 参数面板的标题
	String prompt = "参数";

	/**
	 * 建立一个缺省宽度（500）的窗口
	 * 
	 * @param parent
	 * @param title
	 */
	public WinForm(Window parent, String title) {
		super(parent, title);
		this.title = title;
		this.pressbutton = 0;
		this.cancelbutton = -1;
		width = 500;
	}

	/**
	 * 建立一个指定宽度的窗口
	 * 
	 * @param parent
	 * @param title
	 * @param width
	 */
	public WinForm(Window parent, String title, int width) {
		super(parent, title);
		this.title = title;
		this.pressbutton = 0;
		this.width = width;
	}

	/**
	 * 设置表单的宽度
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		// Read only inside initGUI, so it must be set before perform().
		this.width = width;
	}

	/**
	 * 设置参数面板的标题
	 * 
	 * @param p
	 */
	public void setPrompt(String p) {
		// Used as the titled border of the parameter panel, so it must also be set before
		// perform().
		prompt = p;
	}

	/**
	 * 添加一个要素
	 * 
	 * @param e
	 */
	public void addElement(WinElement e) {
		elist.add(e);
	}

	/**
	 * 加入缺省的确认按钮
	 */
	public void addOKButton() {
		// Appended at the end, so its index comes after every element added before it.
		elist.add(WinElement.newButton("确认"));
	}

	/**
	 * 加入一个缺省的取消按钮
	 */
	public void addCancelButton() {
		elist.add(WinElement.newCancelButton("取消"));
		// Bound to the root pane right away, so Escape works even though the button component
		// itself is only built in initGUI.
		addEscapeEvent();
	}

	public void addEscapeEvent() {
		// 添加escape键
		JRootPane rp = this.getRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever component has focus.
		InputMap inputMap = rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke, "ESCAPE");
		rp.getActionMap().put("ESCAPE", new AbstractAction() {
			private static final long serialVersionUID = -8659167463987856634L;

			public void actionPerformed(ActionEvent e) {
				// Escape reports the same pressbutton as clicking cancel, but the cancel element's
				// value stays "NoHit".
				pressbutton = cancelbutton;
				WinForm.this.dispose();
			}
		});
	}

	/**
	 * 取得特定的元素
	 * 
	 * @param index
	 *            序列索引
	 * @return 元素
	 */
	public WinElement getElement(int index) {
		// Out-of-range indexes give null instead of throwing.
		if (index < 0 || index >= elist.size()) {
			return null;
		} else {
			return (WinElement) (elist.get(index));
		}
	}

	/**
	 * 设置回调方法
	 * 
	 * @param wcb
	 */
	public void setCallback(WinFormCallback wcb) {
		callback = wcb;
	}

	/**
	 * 执行窗体
	 */
	public void perform() {

		// Components must exist before the dialog is shown. setVisible on a modal dialog returns
		// only after dispose, so values can be read once perform returns.
		initGUI(); // 先初始化以下

		setModal(true);
		setResizable(false);
		setVisible(true);
	}

	/**
	 * 获得返回值
	 * 
	 * @param index
	 *            要素
	 * @return 返回值(String)
	 */
	public String getValue(int index) {
		// Returns whatever the listeners last stored; before any input this is the default set in
		// initGUI.
		if (index < 0 || index >= elist.size())
			return null;

		WinElement we = (WinElement) (elist.get(index));
		return we.getValue();
	}

	public boolean getBooleanValue(int index) {
		if (index < 0 || index >= elist.size())
			return false;

		WinElement we = (WinElement) (elist.get(index));
		String v = we.getValue();

		// Anything other than exactly "0" counts as true, so a check box's "1" is true, and a
		// button's "NoHit" is also true.
		return !v.equals("0");
	}

	/**
	 * 获得返回值
	 * 
	 * @param index
	 *            要素
	 * @return 返回值(转化为长整型整数)
	 */
	public long getIntValue(int index) {
		// Both an out-of-range index and non-numeric text such as "4x" yield -1, which cannot be
		// told apart from an entered "-1"; "42" yields 42.
		if (index < 0 || index >= elist.size())
			return -1;

		WinElement we = (WinElement) (elist.get(index));
		String value = we.getValue();
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 获得返回值
	 * 
	 * @param index
	 *            要素
	 * @return 返回值(转化为日期)
	 */
	public Date getDateValue(int index) {
		if (index < 0 || index >= elist.size())
			return null;

		WinElement we = (WinElement) (elist.get(index));
		String value = we.getValue();
		try {
			// Only a NumberFormatException from the conversion is turned into null.
			return Tools.getDateFromString(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 获得返回值
	 * 
	 * @param prompt
	 *            要素prompt
	 * @return 返回值(String)
	 */
	public String getValue(String prompt) {
		// Matches the element's prompt exactly as given; the colon initGUI adds goes only into the
		// label text. With duplicate prompts, the first one wins.
		for (WinElement e : elist) {
			if (e.getPrompt().equals(prompt))
				return e.getValue();
		}

		return null;
	}

	/**
	 * 获得返回值
	 * 
	 * @param prompt
	 *            要素prompt
	 * @return 返回值(转化为长整型整数)
	 */
	public long getIntValue(String prompt) {
		// Same lookup as getValue(String); a match with non-numeric text returns -1 at once
		// without searching further.
		for (WinElement e : elist) {
			if (e.getPrompt().equals(prompt)) {
				String value = e.getValue();
				try {
					return Long.parseLong(value);
				} catch (NumberFormatException e1) {
					return -1;
				}
			}
		}

		return -1;
	}

	/**
	 * 重新设置组建的值（UI上的）
	 * 
	 * @param index
	 *            元素索引
	 * @param value
	 *            新的值
	 */
	public void setComponentValue(int index, String value) {
		if (index < 0 || index >= elist.size())
			return;

		WinElement e = (WinElement) (elist.get(index));
		// Out-of-range indexes are ignored silently.
		e.setComponentValue(value);
	}

	public void initGUI() {
		// 计算出按钮的个数
		int buttonNumber = 0;
		boolean hasBrowser = false;
		for (WinElement e : elist) {
			// Type 100 marks a button. A nonzero type2 adds a browse button, and then every input
			// is drawn 50 px narrower to leave room for it.
			if (e.getType() == 100)
				buttonNumber++;

			if (e.getType2() != 0)
				hasBrowser = true;
		}

		// 普通要素个数
		final int normalNumber = elist.size() - buttonNumber;

		// 添加窗口关闭监听
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing through the window frame leaves pressbutton as it was, normally 0.
				WinForm.this.dispose();
			}
		});

		try {

			setTitle(title);
			// With a null layout, every component is placed by the pixel setBounds calls below.
			this.getContentPane().setLayout(null);

			// 第一个层：参数面板窗口层
			JPanel outer = new JPanel();
			this.getContentPane().add(outer);
			outer.setBounds(10, 10, width, normalNumber * 30 + 30);
			outer.setBorder(BorderFactory.createTitledBorder(prompt));
			outer.setLayout(null);

			int xloc = 10;
			int yloc = 20;
			int gap = 30;
			// Rows are 30 px apart. A 15 px label sits 6 px below the row top so it lines up with
			// the 26 px input.
			int labelloc = 6; // 标签的上面高度

			// Half-width elements fill the left column, then the right column of the same row.
			boolean left = true; // 下一个元素放在左侧（仅对半宽元素起作用）

			for (int i = 0; i < elist.size(); i++) {
				final WinElement e = elist.get(i);
				final int elementIndex = i; // 要加入内部类，只能用final

				if (e.getType() == 100)
					continue;

				JLabel label;
				String prompt = e.getPrompt();
				// A colon is appended unless the prompt already ends with an ASCII or full-width
				// colon.
				if ((prompt.endsWith(":")) || (prompt.endsWith("：")))
					label = new JLabel(prompt);
				else
					label = new JLabel(prompt + "：");
				outer.add(label);
				// 设置要素的值
				e.setValue(e.getDefaultValue());

				// 加入显示组建
				if (!e.isHalf()) {
					// A full-width element after a lone left half moves down a row instead of
					// sharing it.
					if (!left) { // 刚才一个半宽
						yloc += gap;
						left = true;
					}

					label.setBounds(xloc, yloc + labelloc, 70, 15);
				} else {
					if (left) {
						label.setBounds(xloc, yloc + labelloc, 70, 15); // 先添加标签
					} else { // 右面的标签
						label.setBounds(xloc + width / 2, yloc + labelloc, 70, 15); // 先添加标签
					}
				}

				// 文本
				if (e.getType() == 1) {
					final JTextField input;
					if (e.isPassword()) {
						input = new JPasswordField();
					} else {
						// JTextEditor is used through its JTextField type.
						input = new JTextEditor();
					}

					outer.add(input);
					input.setText(e.getDefaultValue());
					e.setComponent(input);
					if (e.tips != null && !e.tips.isEmpty())
						input.setToolTipText(e.tips);

					if (!e.isHalf())
						input.setBounds(xloc + 80, yloc, width - 160
								+ (hasBrowser ? 0 : 50), 26);
					else if (left) {
						input.setBounds(xloc + 80, yloc, width / 2 - 160
								+ (hasBrowser ? 0 : 50), 26);
					} else
						input.setBounds(xloc + width / 2 + 80, yloc, width / 2
								- 160 + (hasBrowser ? 0 : 50), 26); // 右边的半宽

					gotoNextComponentWhenEnter(input); // 设置选定下一个元素事件

					// 当修改时，修改激活当前的值
					input.addKeyListener(new KeyListener() {
						// Pressed and released only store the text. Typed keys and Enter also
						// notify the callback.
						public void keyPressed(KeyEvent e1) {
							e.setValue(input.getText());
						}

						public void keyReleased(KeyEvent e1) {
							e.setValue(input.getText());
						}

						public void keyTyped(KeyEvent e1) {
							// The typed character is inserted only after the key listeners run.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									e.setValue(input.getText());
									if (callback != null) {
										callback.afterElement(elementIndex,
												WinForm.this);
									}
								}
							});
						}
					});

					// Enter fires this action event; gotoNextComponentWhenEnter also moves focus
					// on the same key.
					input.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ex) {
							e.setValue(input.getText());
							if (callback != null) {
								callback.afterElement(elementIndex,
										WinForm.this);
							}
						}
					});

					// 如果需要浏览文件或目录，则加入...按钮
					if (e.getType2() != 0) {
						JButton button = new JButton("...");
						outer.add(button);
						if (!e.isHalf()) {
							// For width 500 the button sits at x 440, just right of the 340 px
							// field that ends at 430.
							button.setBounds(xloc + width - 70, yloc, 40, 25);
						} else if (left) {
							button.setBounds(xloc + width / 2 - 70, yloc, 40,
									25);
						} else {
							button.setBounds(xloc + width - 70, yloc, 40, 25);
						}

						button.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								JFileChooser chooser = new JFileChooser();
								// The chooser opens in the directory named by the element's
								// default value.
								chooser.setCurrentDirectory(new File(e
										.getDefaultValue()));
								if (e.getType2() == 1)
									chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

								int result = 0;
								// type2 1 picks directories, 2 opens a save dialog, and any other
								// nonzero value opens a file dialog.
								if (e.getType2() == 2)
									result = chooser.showSaveDialog(null);
								else
									result = chooser.showOpenDialog(null);

								if (result == JFileChooser.APPROVE_OPTION) {
									String filePath = chooser.getSelectedFile()
											.getPath();
									input.setText(filePath);
									e.setValue(filePath);

									if (callback != null) {
										callback.afterElement(elementIndex,
												WinForm.this);
									}
								}
							}
						});
					} // 如果有浏览按钮
				} // 如果是文本类型

				// 下拉类型
				else if (e.getType() == 2) {
					DefaultComboBoxModel dcbm = new DefaultComboBoxModel(
							e.getOptions());
					dcbm.setSelectedItem(e.getDefaultValue());
					final JComboBox cb = new JComboBox(dcbm);
					outer.add(cb);
					e.setComponent(cb);
					if (e.tips != null && !e.tips.isEmpty())
						cb.setToolTipText(e.tips);

					if (!e.isHalf())
						cb.setBounds(xloc + 80, yloc, width - 160
								+ (hasBrowser ? 0 : 50), 26);
					else if (left) {
						cb.setBounds(xloc + 80, yloc, width / 2 - 160
								+ (hasBrowser ? 0 : 50), 26);
					} else
						cb.setBounds(xloc + width / 2 + 80, yloc, width / 2
								- 160 + (hasBrowser ? 0 : 50), 26); // 右边的半宽

					cb.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							// Stores the selected item's text and notifies the callback on each
							// selection change.
							e.setValue(cb.getSelectedItem().toString());
							if (callback != null) {
								callback.afterElement(elementIndex, WinForm.this);
							}
						}
					});
				} // 下拉类型

				// 多选框
				else if (e.getType() == 3) {
					// Checked only when the default is exactly "1". Later values are stored as "1"
					// or "0", which matches getBooleanValue.
					final JCheckBox cb = new JCheckBox("", e.getDefaultValue()
							.equals("1"));
					outer.add(cb);
					e.setComponent(cb);
					if (e.tips != null && !e.tips.isEmpty())
						cb.setToolTipText(e.tips);

					if (!e.isHalf())
						cb.setBounds(xloc + 80, yloc, width - 160
								+ (hasBrowser ? 0 : 50), 26);
					else if (left) {
						cb.setBounds(xloc + 80, yloc, width / 2 - 160
								+ (hasBrowser ? 0 : 50), 26);
					} else
						cb.setBounds(xloc + width / 2 + 80, yloc, width / 2
								- 160 + (hasBrowser ? 0 : 50), 26); // 右边的半宽

					cb.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							e.setValue(cb.isSelected() ? "1" : "0");
							if (callback != null) {
								callback.afterElement(elementIndex, WinForm.this);
							}
						}
					});
				} // 多选框

				// 下移
				if (!e.isHalf()) {
					left = true;
					yloc += gap;
				} else {
					// Example: half, half, full places the halves in row 0 left and right, and the
					// full element in row 1. Half then full puts the full element in row 1,
					// because the check above advances.
					left = !left;
					if (left)
						yloc += gap;
				}

			} // 结束所有参数的处理

			// Sized from the final yloc, so paired halves shrink the panel. Two full and two half
			// elements give yloc 110 and height 120 instead of 150.
			outer.setBounds(10, 10, width, yloc + 10);

			// 第二个层：按钮窗口层
			int buttonWidth = 90;
			// Equal gaps around the buttons. With width 500 and 2 buttons the gap is
			// (500-180)/3=106, so the buttons start at x 106 and 302.
			int xsize = (width - buttonWidth * buttonNumber)
					/ (buttonNumber + 1);
			outer = new JPanel();
			this.getContentPane().add(outer);
			// Starts right where the parameter panel ends (y 10 plus a height of yloc+10).
			outer.setBounds(10, yloc + 20, width, 74); // 按钮层高度固定
			outer.setLayout(null);

			xloc = xsize;

			int buttonOrder = 0;
			for (final WinElement e : elist) {
				if (e.getType() != 100)
					continue;

				// Counts buttons only, so it differs from the elist index.
				buttonOrder++;
				final int buttonOrderValue = buttonOrder;

				JButton button = new JButton(e.getPrompt());
				e.setComponent(button);
				button.setBounds(xloc, 20, buttonWidth, 25);
				outer.add(button);
				xloc += buttonWidth + xsize;

				if (e.tips != null && !e.tips.isEmpty())
					button.setToolTipText(e.tips);

				if (e.isCancelButton)
					cancelbutton = buttonOrder; // 取消按钮

				// 按钮被按下
				e.setValue("NoHit"); // 设置初始值为NoHit
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						e.setValue("Hit");
						pressbutton = buttonOrderValue;
						// A per-element callback replaces the default close, so the form stays
						// open unless that callback disposes it.
						if (e.getCallback() != null) {
							e.getCallback().doAction(WinForm.this, e);
						} else { // 缺省是关闭窗口
							WinForm.this.dispose();
						}
					}
				});

				button.addKeyListener(new KeyListener() {
					public void keyPressed(KeyEvent evt) {
						// Enter on a focused button runs the same steps as a click.
						if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
							e.setValue("Hit");
							pressbutton = buttonOrderValue;
							if (e.getCallback() != null) {
								e.getCallback().doAction(WinForm.this, e);
							} else { // 缺省是关闭窗口
								WinForm.this.dispose();
							}
						}
					}

					public void keyReleased(KeyEvent evt) {

					}

					public void keyTyped(KeyEvent evt) {

					}
				});

			} // 申请了一个新的按钮

			// Example: yloc 110 with buttons gives height 224 and a dialog size of 530 by 224.
			int height = yloc + 40 + (buttonNumber > 0 ? 74 : 0);
			this.setSize(width + 30, height);

			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Centers horizontally using the panel width and places the top a third of the way
			// down. On a 1920x1080 screen with height 224 this gives x 710 and y 285.
			this.setLocation((dim.width - this.width) / 2,
					(dim.height - height) / 3);

		} catch (Exception e) {
			// An exception while building is printed, and perform still shows whatever was built.
			e.printStackTrace();
		}
	}

	public int getPressButton() {
		// 0 if no button was pressed, otherwise the 1-based button order; Escape gives the cancel
		// order.
		return pressbutton;
	}

	// 当按回车时到下一个组件
	LayoutFocusTraversalPolicy lft = new LayoutFocusTraversalPolicy();

	/**
	 * Enter moves focus to the next component in layout order.
	 */
	void gotoNextComponentWhenEnter(final JComponent com1) {
		com1.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					lft.getComponentAfter(WinForm.this, com1)
							.requestFocusInWindow();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}
		});
	}

}

/*
 * A dialog that loads a picture chosen by the user, then redraws a preview each time one of the
 * three text fields changes. getFace composes the cover from the picture and the current field
 * texts, refresh shows it, and save writes a freshly composed copy, so the saved file reflects the
 * fields at the moment of saving.
 */
package com.brirorio.client.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 周刊封面编辑：在选定的封面图片上写上期刊名称、期次和发布日期，预览后保存为PNG图片。
 */
public class MagazineFaceEditor extends JDialog {
	private static final long serialVersionUID = 2318640785311729402L;
	BufferedImage picture;
	JTextField name = new JTextField("青松围棋周刊");
	JTextField issue = new JTextField();
	/**
	 * Defaults to the current date as year-month-day, formatted with %tF.
	 */
	JTextField issueDate = new JTextField(String.format("%1$tF", new java.util.Date()));
	JLabel preview = new JLabel();

	public MagazineFaceEditor(JFrame parent) throws IOException {
		super(parent, "周刊封面编辑");
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle("选择封面图片");
		// Cancelling the chooser returns before any layout, so the dialog is never shown.
		if (jfc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		picture = ImageIO.read(jfc.getSelectedFile());
		// ImageIO.read returns null for a file it cannot decode, which is turned here into an
		// IOException.
		if (picture == null)
			throw new IOException("不是图片文件：" + jfc.getSelectedFile());

		// Four rows of two cells; the seventh component, the save button, leaves the last cell
		// empty.
		JPanel fields = new JPanel(new GridLayout(4, 2, 4, 4));
		fields.add(new JLabel("期刊名称"));
		fields.add(name);
		fields.add(new JLabel("期次"));
		fields.add(issue);
		fields.add(new JLabel("发布日期"));
		fields.add(issueDate);
		JButton save = new JButton("保存");
		fields.add(save);
		DocumentListener listener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				refresh();
			}

			public void removeUpdate(DocumentEvent e) {
				refresh();
			}

			public void changedUpdate(DocumentEvent e) {
				refresh();
			}
		};
		name.getDocument().addDocumentListener(listener);
		issue.getDocument().addDocumentListener(listener);
		issueDate.getDocument().addDocumentListener(listener);
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		setLayout(new BorderLayout());
		add(fields, BorderLayout.NORTH);
		add(new JScrollPane(preview), BorderLayout.CENTER);
		refresh();
		// Example: an 800x600 picture gives an 840x760 dialog; larger pictures are capped at
		// 1000x800 and scroll in the preview.
		setSize(Math.min(picture.getWidth() + 40, 1000), Math.min(picture.getHeight() + 160, 800));
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * 生成封面：图片上方写期刊名称，下方写期次和发布日期
	 */
	BufferedImage getFace() {
		int width = picture.getWidth(), height = picture.getHeight();
		// Drawing onto a new RGB copy leaves the loaded picture untouched, so each redraw starts
		// from the unmarked image.
		BufferedImage face = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = face.createGraphics();
		g.drawImage(picture, 0, 0, null);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		// Example: width 600 gives a 50-point title at x 30 with baseline height/20 + 50; widths
		// under 144 fall back to 12.
		int size = Math.max(12, width / 12);
		g.setFont(new Font("宋体", Font.BOLD, size));
		g.drawString(name.getText(), width / 20, height / 20 + size);
		g.setFont(new Font("宋体", Font.PLAIN, Math.max(10, width / 30)));
		// The issue and date share one line, its baseline height/20 above the bottom edge, in a
		// font of width/30 but at least 10.
		g.drawString(issue.getText() + "  " + issueDate.getText(), width / 20, height - height / 20);
		g.dispose();
		return face;
	}

	void refresh() {
		preview.setIcon(new ImageIcon(getFace()));
	}

	void save() {
		JFileChooser jfc = new JFileChooser();
		jfc.setSelectedFile(new File("cover.png"));
		if (jfc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			ImageIO.write(getFace(), "png", jfc.getSelectedFile());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.toString(), "保存封面出错", JOptionPane.ERROR_MESSAGE);
		}
	}
}

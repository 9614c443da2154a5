/*
 * Builds a modal dialog with a prompt label and one button per option, and blocks in its
 * constructor until a button is pressed. Each button stores its option text and its one-based
 * position, then disposes the dialog. Read the getters once the constructor has returned.
 */
package com.brirorio.client.ui.element;

import java.awt.Dimension;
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

public class QuestionMessage extends JDialog {

	private static final long serialVersionUID = 329905422095538570L;

	int x;
	int y;
	int width;
	int height;

	String prompt;

	String[] options;

	String answerString;

	int answerIndex;

	JTextField inputField;

	public QuestionMessage(String title, String prompt, String... options) {
		this(null, title, prompt, options);
	}

	public QuestionMessage(Window _frame, String title, String prompt, String... options) {
		super(_frame);
		// With the close button disabled, pressing an option button is the only way to end the
		// dialog.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Centres on the owner window when one is given, otherwise on the screen. For example, a
		// 1920x1080 screen gives x = (1920-500)/2 = 710 and y = (1080-200)/2 = 440.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Point orig = new Point();
		if (_frame != null) {
			dim = _frame.getSize();
			orig = _frame.getLocation();
		}
		this.width = 500;
		this.height = 200;
		this.x = orig.x + (dim.width - this.width) / 2;
		this.y = orig.y + (dim.height - this.height) / 2;
		this.setModal(true);
		this.setTitle(title);

		this.options = options;
		this.prompt = prompt;
		this.setResizable(false);
		this.setSize(this.width, this.height);
		this.setLocation(this.x, this.y);
		this.initGUI();
		// Because the dialog is modal, this call does not return until closeWindow disposes it.
		this.setVisible(true);
	}

	public String getAnswerString() {
		return this.answerString;
	}
	public int getAnswerIndex() {
		return this.answerIndex;
	}

	private void initGUI() {
		try {
			getContentPane().setLayout(null);

			final JPanel j1 = new JPanel();
			getContentPane().add(j1);
			j1.setBounds(26, 10, 440, 60);
			j1.setLayout(null);

			final JLabel jlable = new JLabel();
			j1.add(jlable);
			jlable.setText(this.prompt);
			jlable.setBounds(20, 41, 400, 15);

			JPanel j2 = new JPanel();
			getContentPane().add(j2);
			j2.setBounds(0, 100, 500, 54);
			j2.setLayout(null);

			int button_width = 120;
			// Spreads the gaps evenly across the 500-pixel row. With two options, (500-240)/3 ≈
			// 86.7 pixels go before, between and after the buttons, giving left edges of 86 and
			// 293.
			double delt = ((double) (500 - button_width * this.options.length)) / (this.options.length + 1);

			for (int i = 0; i < this.options.length; i++) {

				JButton button = new JButton(this.options[i]);
				button.setBounds((int) (delt + (button_width + delt) * i), 10, button_width, 25);
				j2.add(button);
				final int final_i = i;

				button.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {

						QuestionMessage.this.answerString = QuestionMessage.this.options[final_i];
						// The index is one-based, so 0 means that no button has been pressed.
						QuestionMessage.this.answerIndex = final_i + 1;
						QuestionMessage.this.closeWindow();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private void closeWindow() {
		this.dispose();
	}
}

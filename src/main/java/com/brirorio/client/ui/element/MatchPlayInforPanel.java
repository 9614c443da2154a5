/*
 * Shows one match's players, rule, result, move count, clocks and turn marker as labels, filled
 * from a MatchInformation in refresh. Subclasses build the layout in initGUI and create only the
 * labels they need. Every update here skips a null label, so an absent field is not shown. Clock
 * parts that have no label of their own are folded into the main clock text.
 */
package com.brirorio.client.ui.element;

import com.brirorio.client.matchplayui.MatchInformation;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class MatchPlayInforPanel extends JPanel {
	private static final long serialVersionUID = -2986002170088436115L;

	protected MatchInformation mpu;
	protected boolean total = true; 

	protected JLabel blackname;
	protected JLabel whitename;
	protected JLabel rule;
	protected JLabel result;
	protected JLabel handnumber;
	protected JLabel blackchizi;
	protected JLabel whitechizi;
	protected JLabel status;
	protected JLabel situation;
	
	protected JLabel blackTime;
	protected JLabel whiteTime;
	protected JLabel blackTimes;
	protected JLabel whiteTimes;
	protected JLabel blackTimes_time;
	protected JLabel whiteTimes_time;
	
	protected JLabel blackTurn;
	protected JLabel whiteTurn;
	
	protected GridTable inforTable;  

	public MatchPlayInforPanel(MatchInformation mpu) {
		this(mpu,true);
	}
		
	/**
	 * initGUI runs inside this constructor, after mpu and total are set but before any subclass
	 * field initializers or constructor body run.
	 */
	public MatchPlayInforPanel(MatchInformation mpu,boolean total) {
		super();
		this.mpu = mpu;
		this.total = total;
		initGUI();
	}

	public abstract void initGUI();

	public Dimension getFixSize() {
		return null;
	}

	/**
	 * With updateTime false the clock labels keep their text, so the other fields can be redrawn
	 * without touching the times.
	 */
	public void refresh(boolean updateTime) {
		if (blackname != null) {
			blackname.setText(mpu.getBlackName());
		}
		if (whitename != null) {
			whitename.setText(mpu.getWhiteName());
		}
		if (rule != null) {
			rule.setText(mpu.getTieString());
		}
		if (result != null) {
			result.setText(mpu.getResultString());
		}

		int handnum = mpu.getHandNumber();
		if (handnumber != null) {
			handnumber.setText(handnum + " 手");
		}

		if (updateTime) {
			setBlackTime(mpu.getBlackTimeString());
			setWhiteTime(mpu.getWhiteTimeString());
		}

		int blackchizi_num = mpu.getBlackChizi();
		int whitechizi_num = mpu.getWhiteChizi();

		if (blackchizi != null) {
			blackchizi.setText(String.valueOf(blackchizi_num));
		}

		if (whitechizi != null) {
			whitechizi.setText(String.valueOf(whitechizi_num));
		}

		String statusString = mpu.getStatusString();
		if (status != null) {
			status.setText(statusString);
		}

		if (blackTurn != null) {
			blackTurn.setText(mpu.isBlackTurn() ? "★" : "");
		}

		if (whiteTurn != null) {
			whiteTurn.setText(mpu.isBlackTurn() ? "" : "★");
		}
	}

	public void setSituation(String text) {
		setText(situation, text);
	}

	public void setBlackTime(String... timeString) {
		String time = timeString[0];
		if (blackTimes == null)
			time += "　" + timeString[1];
		if (blackTimes_time == null)
			time += "　" + timeString[2];

		setText(blackTime, time);
		setText(blackTimes, timeString[1]);
		setText(blackTimes_time, timeString[2]);
	}

	public void setWhiteTime(String... timeString) {
		String time = timeString[0];
		if (whiteTimes == null)
			time += "　" + timeString[1];
		if (whiteTimes_time == null)
			time += "　" + timeString[2];

		setText(whiteTime, time);
		setText(whiteTimes, timeString[1]);
		setText(whiteTimes_time, timeString[2]);
	}
	
	/**
	 * Does nothing until a subclass creates inforTable, and locks on the table while inserting.
	 */
	public void setInfor (String text) {
		if (inforTable == null)
			return;

		synchronized (inforTable) {
			inforTable.insertInfor(text);
		}
	}

	protected void setText(JLabel label, String text) {
		if (label != null)
			label.setText(text);
	}
	
	abstract public int getPanelHeight();
}

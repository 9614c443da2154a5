/*
 * Extends Gostep with per-move bookkeeping (capture links, a move number and a board hash string),
 * all left unset when copied from a Gostep. fromPrograssEx flattens a parsed Prograss into one
 * move list. It adds the AB and AW setup stones of the first step as fixed stones, then each B or
 * W move in step order, and attaches any C comment and LB labels to the latest move.
 */
package com.brirorio.chessmanual.playing;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Leaf;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.Step;

import java.util.ArrayList;
import java.util.List;

public class GostepEx extends Gostep {

	GostepEx eatedby;
	List<GostepEx> eatingList;
	int number;
	String mapmd5;

	public GostepEx(Gostep stp) {
		X = stp.X;
		Y = stp.Y;
		C = stp.C;
		Comment = stp.Comment;
		LB = stp.LB;
		ResetNumber = stp.ResetNumber;
		eatedby = null;
		eatingList = null;
		number = -1;
		mapmd5 = null;
	}

	public GostepEx getEatedby() {
		return eatedby;
	}

	public void setEatedby(GostepEx eatedby) {
		this.eatedby = eatedby;
	}

	public List<GostepEx> getEatingList() {
		return eatingList;
	}

	public void setEatingList(List<GostepEx> eatingList) {
		this.eatingList = eatingList;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getMapmd5() {
		return mapmd5;
	}

	public void setMapmd5(String mapmd5) {
		this.mapmd5 = mapmd5;
	}

	/**
	 * Both bounds are checked, so a coordinate equal to BoardSize is off the board; on a 19-line
	 * board only 0 to 18 pass.
	 */
	public boolean isValid(int BoardSize) {
		if (X < BoardSize && Y < BoardSize && X >= 0 && Y >= 0) {
			return true;
		}
		return false;
	}

	public static boolean isValid(int X, int Y, int BoardSize) {
		if (X < BoardSize && Y < BoardSize && X >= 0 && Y >= 0) {
			return true;
		}
		return false;
	}

	public static ArrayList<GostepEx> fromPrograssEx(Prograss prs) {
		ArrayList<GostepEx> list = new ArrayList<GostepEx>();

		if (prs.size() == 0) {
			return list;
		}

		Step stp0 = prs.getStep(0);

		Leaf leaf = stp0.getLeaf("AB");
		if (leaf != null) {
			for (String ab : leaf.getContentsList()) {
				Gostep gostep = new Gostep("B", ab);
				gostep.setFixed();
				list.add(new GostepEx(gostep));
			}
		}

		leaf = stp0.getLeaf("AW");
		if (leaf != null) {
			for (String aw : leaf.getContentsList()) {
				Gostep gostep = new Gostep("W", aw);
				gostep.setFixed();
				list.add(new GostepEx(gostep));
			}
		}

		// Step 0 is scanned again here, so any B or W move on the first step lands after its setup
		// stones.
		for (Step stp : prs.getStepList()) {
			GostepEx gostep = null;
			for (Leaf lf : stp.getLeafList()) {
				if (lf.isType("RN")) {
					continue;// 忽略RestNumber属性
				}
				if (lf.isType("B") || lf.isType("W")) {
					gostep = new GostepEx(new Gostep(lf.getType(), lf.getContent()));
					list.add(gostep);
				} else if (lf.isType("C")) {
					// gostep is reset for each step, so a C or LB that comes before any B or W in
					// the same step is dropped.
					if (gostep != null) {
						gostep.setComment(lf.getContent());
					}
				} else if (lf.isType("LB")) {
					if (gostep != null) {
						List<Letter> LB = gostep.getLB();
						char letter = 'a';

						for (String content : lf.getContentsList()) {
							Letter lt = new Letter(content);

							// Auto labels take their letter by position, so the third content
							// becomes 'c' even when earlier labels had explicit letters.
							if (lt.getLetter().equals("Auto")) {
								lt.setLetter(String.valueOf(letter));
							}

							letter++;
							LB.add(lt);
						}
					}
				}
			}
		}

		return list;
	}
}

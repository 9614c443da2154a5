/*
 * Holds match aggregates that callers fill in: total, black-win and running-victory counts are set
 * from outside. The white counts are derived by subtraction, so they stay consistent with whatever
 * totals were last set. Four MatchBean lists either grow through the add methods or are replaced
 * wholesale through the setters.
 */
package com.brirorio.statistics;

import com.brirorio.match.MatchBean;

import java.util.ArrayList;
import java.util.List;

public class Statistics {
	int MatchCount = 0;
	int BlackVictoryCount = 0;
	int RunningVictoryCount = 0;
	int BlackRunningVictoryCount = 0;

	List<MatchBean> TopHandNumberMathList = new ArrayList<MatchBean>();
	List<MatchBean> TopResultNumberMathList = new ArrayList<MatchBean>();
	List<MatchBean> TopHandNumberRunningVictoryMathList = new ArrayList<MatchBean>();
	List<MatchBean> BottomHandNumberRunningVictoryMathList = new ArrayList<MatchBean>();

	public void setMatchCount(int MatchCount) {
		this.MatchCount = MatchCount;
	}

	public int getMatchCount() {
		return MatchCount;
	}

	public void setBlackVictoryCount(int BlackVictoryCount) {
		this.BlackVictoryCount = BlackVictoryCount;
	}

	public int getBlackVictoryCount() {
		return BlackVictoryCount;
	}

	/**
	 * Derived, not stored: with 120 matches and 70 black wins this returns 50, so it counts every
	 * non-black match as white.
	 */
	public int getWhiteVictoryCount() {
		return MatchCount - BlackVictoryCount;
	}

	public void setRunningVictoryCount(int RunningVictoryCount) {
		this.RunningVictoryCount = RunningVictoryCount;
	}

	public int getRunningVictoryCount() {
		return RunningVictoryCount;
	}

	public void setBlackRunningVictoryCount(int BlackRunningVictoryCount) {
		this.BlackRunningVictoryCount = BlackRunningVictoryCount;
	}

	public int getBlackRunningVictoryCount() {
		return BlackRunningVictoryCount;
	}

	public int getWhiteRunningVictoryCount() {
		// With 30 running victories of which 18 are black, this gives 12.
		return RunningVictoryCount - BlackRunningVictoryCount;
	}

	public void Hand(MatchBean mb) {
		// Appends to the same list that setTopHandNumberMathList replaces and
		// getTopHandNumberMathList returns.
		TopHandNumberMathList.add(mb);
	}

	public void setTopHandNumberMathList(List<MatchBean> TopHandNumberMathList) {
		// The given list becomes the live store, so later add calls go into the caller's list.
		this.TopHandNumberMathList = TopHandNumberMathList;
	}

	public List<MatchBean> getTopHandNumberMathList() {
		// Returns the stored list itself, so changes by the caller show up here.
		return TopHandNumberMathList;
	}

	public void addResultNumberMatch(MatchBean mb) {
		TopResultNumberMathList.add(mb);
	}

	public void setTopResultNumberMathList(List<MatchBean> TopResultNumberMathList) {
		this.TopResultNumberMathList = TopResultNumberMathList;
	}

	public List<MatchBean> getTopResultNumberMathList() {
		return TopResultNumberMathList;
	}

	public void addTopHandNumberRunningVictoryMath(MatchBean mb) {
		TopHandNumberRunningVictoryMathList.add(mb);
	}

	public void setTopHandNumberRunningVictoryMathList(
			List<MatchBean> TopHandNumberRunningVictoryMathList) {
		this.TopHandNumberRunningVictoryMathList = TopHandNumberRunningVictoryMathList;
	}

	public List<MatchBean> getTopHandNumberRunningVictoryMathList() {
		return TopHandNumberRunningVictoryMathList;
	}

	public void addBottomHandNumberRunningVictoryMath(MatchBean mb) {
		BottomHandNumberRunningVictoryMathList.add(mb);
	}

	public void setBottomHandNumberRunningVictoryMathList(
			List<MatchBean> BottomHandNumberRunningVictoryMathList) {
		this.BottomHandNumberRunningVictoryMathList = BottomHandNumberRunningVictoryMathList;
	}

	public List<MatchBean> getBottomHandNumberRunningVictoryMathList() {
		return BottomHandNumberRunningVictoryMathList;
	}
}

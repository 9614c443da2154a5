/*
 * Holds a month's match beans together with the sum of their votes; MatchVotingService sets both
 * fields together.
 */
package com.brirorio.vote;

import com.brirorio.match.MatchBean;

import java.util.List;

/**
 * 赛事投票结果
 */
public class MatchVotingResult {
	
	private List<MatchBean> beans;
	
	private int totalNumber;

	
	public List<MatchBean> getBeans() {
		return beans;
	}

	
	public void setBeans(List<MatchBean> beans) {
		this.beans = beans;
	}

	
	public int getTotalNumber() {
		return totalNumber;
	}

	
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

}

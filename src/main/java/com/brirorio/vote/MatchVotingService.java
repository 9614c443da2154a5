/*
 * Builds a month's voting result by fetching that month's matches and summing their votes into one
 * MatchVotingResult.
 */
package com.brirorio.vote;

import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchVoteDAO;

import java.util.List;

public class MatchVotingService {
	
	/**
	 * 获取某月的赛事列表及总票数
	 * 如果月份为空，则赛事列表将默认为当前月份
	 * 
	 * @param month 月份
	 * @throws Exception
	 */
	public static MatchVotingResult getMonthVotingResult(String month)throws Exception{
		List<MatchBean> matchs = null;
		MatchVotingResult vr = null;
		// A null or empty month selects the current month; any other text is passed on unchanged.
		if (month == null || month.length()==0) {
			matchs = MatchVoteDAO.getCurrentMonthMatchVoting();
		}else{
			matchs = MatchVoteDAO.getSpecifyMonthMatchVoting(month);
		}
		
		// Null is returned when the query gives null or no matches; otherwise votes of 3, 5 and 0
		// total 8.
		if (matchs != null && matchs.size()>0) {
			int total = 0;
			for (MatchBean bean: (List<MatchBean>)matchs)
				total +=bean.getVotingAmount();
			vr = new MatchVotingResult();
			vr.setBeans(matchs);
			vr.setTotalNumber(total);
		}
		return vr;
	}
		
		
}

/*
 * Loads integrated per-player statistics through StatisticsDAO, then ranks every row in thirteen
 * columns by sorting the shared list once per column and writing each position into that row's
 * order field. The column chosen by orderflag is ranked in a second pass, with 1 for count through
 * 13 for count ratio, in the order the blocks appear. Its sort is therefore the last one applied,
 * and it decides the returned order. Each column is ranked exactly once across the two passes. The
 * ratio columns rank only players with at least overMatchCount matches.
 */
package com.brirorio.statistics;

import com.brirorio.database.DBException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class StatisticsService 
{
	/**
	 * Shorter form that forwards -1 for GameClass, generalgameid, detailgameid and noManual.
	 */
	public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, int year,
			Date beginday, Date endday, int amateur, int maxCount, int overMatchCount, int orderflag)
			throws DBException 
	{
		return getIntegratePlayerStatisticsDataList(nationid, playerclass, sex, year, beginday, endday, amateur, -1, -1, -1, -1, maxCount, overMatchCount, orderflag);
	}

	public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, int year,
			Date beginday, Date endday, int amateur, int GameClass, int generalgameid, int detailgameid, int noManual, int maxCount, int overMatchCount, int orderflag)
			throws DBException 
	{
		ArrayList<IntegratePlayerStatisticsData> list = null;
		
		// The DAO does the filtering and the maxCount cap; everything below only reorders these
		// same objects and fills their order and ratio fields.
		list = StatisticsDAO.getIntegratePlayerStatisticsDataList(nationid, playerclass, sex, year, beginday, endday, 
				amateur, GameClass, generalgameid, detailgameid, noManual, maxCount);
		
		// First pass ranks every column except the requested one; second pass ranks the requested one last,
		// so the list ends up sorted by it.
		for(int loop=0;loop<2;loop++)
		{
			// flag restarts at 0 on each pass and is incremented before every block, so block n
			// always tests against n. For any n, exactly one pass satisfies the test. If orderflag
			// is outside 1..13, the first pass ranks everything and the second does nothing, which
			// leaves the list in count-ratio order from the last block.
			int flag = 0;
			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				// Descending: subtracting data1 from data2 puts the larger count first, so rank 1
				// is the biggest.
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						return data2.getCount() - data1.getCount();
					}
				});
				// Ranks are plain positions. Two equal counts still get consecutive numbers, and
				// Collections.sort is stable, so their relative order is the one left by the
				// previous sort.
				for(int index=0;index<list.size();index++)
					list.get(index).CountOrder = index+1;
			}

			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						return data2.getVictoryCount() - data1.getVictoryCount();
					}
				});
				for(int index=0;index<list.size();index++)
					list.get(index).VictoryOrder = index+1;
			}
			
			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						return data2.getBlackCount() - data1.getBlackCount();
					}
				});
				for(int index=0;index<list.size();index++)
					list.get(index).BlackCountOrder = index+1;
			}

			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						return data2.getWhiteCount() - data1.getWhiteCount();
					}
				});
				for(int index=0;index<list.size();index++)
					list.get(index).WhiteCountOrder = index+1;
			}
			
			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						return data2.getBlackVictoryCount() - data1.getBlackVictoryCount();
					}
				});
				for(int index=0;index<list.size();index++)
					list.get(index).BlackVictoryCountOrder = index+1;
			}

			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						return data2.getWhiteVictoryCount() - data1.getWhiteVictoryCount();
					}
				});
				for(int index=0;index<list.size();index++)
					list.get(index).WhiteVictoryCountOrder = index+1;
			}
			
			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						return data2.getVictory_MID() - data1.getVictory_MID();
					}
				});
				for(int index=0;index<list.size();index++)
					list.get(index).VictoryCountOrder_MID = index+1;
			}

			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						// Players with count >= overMatchCount come before the others. Within each
						// group, NaN ratios go after real ones and real ratios descend. signum
						// turns a gap such as 0.3 into 1, so small differences are not truncated
						// to 0 by the int cast.
						if(data1.getCount()>=overMatchCount && data2.getCount()<overMatchCount)
							return -1;
						else if(data2.getCount()>=overMatchCount && data1.getCount()<overMatchCount)
							return 1;
						else if(Double.isNaN(data2.getVictoryRatio_MID()))
							return Double.isNaN(data1.getVictoryRatio_MID()) ? 0 : -1;
						else if(Double.isNaN(data1.getVictoryRatio_MID()))
							return 1;
						else
							return	(int)Math.signum(data2.getVictoryRatio_MID() - data1.getVictoryRatio_MID()); 
					}
				});
				// Only qualifying players are numbered 1, 2, ... in sorted order. With
				// overMatchCount 10, a player with 9 matches is skipped, and its
				// VictoryRatioOrder_MID is left unassigned here.
				int number = 0;
				for(int index=0;index<list.size();index++)
				{
					IntegratePlayerStatisticsData data = list.get(index);
					if(data.getCount()>=overMatchCount)
					{
						number++;
						list.get(index).VictoryRatioOrder_MID = number;
					}
				}
			}
			
			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						return data2.getHitnumber() - data1.getHitnumber();
					}
				});
				// The total lets each player's HitRatio be a per-mille share: 30 hits out of 120
				// gives 250.0. If every Hitnumber is 0, the double division 0.0/0 makes each
				// HitRatio NaN.
				int TotalHitNumber = 0;
				for(int index=0;index<list.size();index++)
				{	
					list.get(index).HitNumberOrder = index+1;
					TotalHitNumber += list.get(index).getHitnumber();
				}
				for(int index=0;index<list.size();index++)
					list.get(index).HitRatio = list.get(index).Hitnumber * 1000.0 / TotalHitNumber;
			}

			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						// Same rule as the MID ratio block: qualifying players first, NaN last,
						// then descending by the overall victory ratio.
						if(data1.getCount()>=overMatchCount && data2.getCount()<overMatchCount)
							return -1;
						else if(data2.getCount()>=overMatchCount && data1.getCount()<overMatchCount)
							return 1;
						else if(Double.isNaN(data2.getVictoryRatio()))
							return Double.isNaN(data1.getVictoryRatio()) ? 0 : -1;
						else if(Double.isNaN(data1.getVictoryRatio()))
							return 1;
						else
							return	(int)Math.signum(data2.getVictoryRatio() - data1.getVictoryRatio()); 
					}
				});
				int number = 0;
				for(int index=0;index<list.size();index++)
				{
					IntegratePlayerStatisticsData data = list.get(index);
					if(data.getCount()>=overMatchCount)
					{
						number++;
						list.get(index).VictoryRatioOrder = number;
					}
				}
			}

			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						// Same rule again, applied to the black victory ratio.
						if(data1.getCount()>=overMatchCount && data2.getCount()<overMatchCount)
							return -1;
						else if(data2.getCount()>=overMatchCount && data1.getCount()<overMatchCount)
							return 1;
						else if(Double.isNaN(data2.getBlackVictoryRatio()))
							return Double.isNaN(data1.getBlackVictoryRatio()) ? 0 : -1;
						else if(Double.isNaN(data1.getBlackVictoryRatio()))
							return 1;
						else
							return	(int)Math.signum(data2.getBlackVictoryRatio() - data1.getBlackVictoryRatio()); 
					}
				});
				int number = 0;
				for(int index=0;index<list.size();index++)
				{
					IntegratePlayerStatisticsData data = list.get(index);
					if(data.getCount()>=overMatchCount)
					{
						number++;
						list.get(index).BlackVictoryRatioOrder = number;
					}
				}
			}
			
			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
		// Any Throwable raised while sorting by white victory ratio is rethrown as
		// IllegalArgumentException. Its message is the last pair of ratios the comparator stored
		// in r1 and r2.
		try
		{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						if(data1.getCount()>=overMatchCount && data2.getCount()<overMatchCount)
							return -1;
						else if(data2.getCount()>=overMatchCount && data1.getCount()<overMatchCount)
							return 1;
						else if(Double.isNaN(data2.getWhiteVictoryRatio()))
							return Double.isNaN(data1.getWhiteVictoryRatio()) ? 0 : -1;
						else if(Double.isNaN(data1.getWhiteVictoryRatio()))
							return 1;
						else
						{
							// Stored before the comparison so the catch can report the values that
							// were in use when the sort stopped.
							r2 = data2.getWhiteVictoryRatio();
							r1 = data1.getWhiteVictoryRatio();
							return	(int)Math.signum(data2.getWhiteVictoryRatio() - data1.getWhiteVictoryRatio()); 
						}
					}
				});
		}catch(Throwable e){throw new IllegalArgumentException(""+r1+","+r2);}
				int number = 0;
				for(int index=0;index<list.size();index++)
				{
					IntegratePlayerStatisticsData data = list.get(index);
					if(data.getCount()>=overMatchCount)
					{
						number++;
						list.get(index).WhiteVictoryRatioOrder = number;
					}
				}
			}
			
			flag++;
			if(loop==0 && orderflag!=flag || loop==1 && orderflag==flag)
			{
				Collections.sort(list,new Comparator<IntegratePlayerStatisticsData>()
				{
					public int compare(IntegratePlayerStatisticsData data1, IntegratePlayerStatisticsData data2)
					{
						// No qualification split here, so every row is ranked. A NaN difference
						// gives signum NaN, which the int cast turns into 0, so such rows compare
						// as equal.
						return (int)Math.signum(data2.getCountRatio() - data1.getCountRatio()); 
					}
				});
				for(int index=0;index<list.size();index++)
					list.get(index).CountRatioOrder = index+1;
			}
		}
		
		// The same list the DAO returned, now ordered by the orderflag column.
		return list;
	}
	
	/**
	 * These are static, so every call and thread shares them. Only the white-ratio comparator
	 * writes them, and they are read only for the exception message.
	 */
	static double r1 = 0.0;
	static double r2 = 0.0;
	
}

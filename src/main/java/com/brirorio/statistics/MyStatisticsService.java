/*
 * Fetches a list of player statistics rows and assigns each row a rank under each of thirteen
 * measures, storing every rank in a field of that row. Both overloads query MyStatisticsDAO, then
 * run each measure in turn: sort the shared list, then write ranks in list order. The sorting
 * happens in two passes so that the measure picked by orderflag is sorted last and decides the
 * order of the returned list. Ratio-based ranks only go to rows with at least overMatchCount
 * matches. The static fields r1 and r2 link the white-victory-ratio comparator to the error
 * message raised when that sort fails.
 */
package com.brirorio.statistics;

import com.brirorio.database.DBException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Holds no instance state; all members are static, and r1/r2 are shared by every call of both
 * overloads.
 */
public class MyStatisticsService {

	/**
	 * Returns the DAO list with all rank fields filled in and the list left sorted by the measure
	 * numbered orderflag. Flags run 1 = match count, 2 = victories, 3 = black count, 4 = white
	 * count, 5 = black victories, 6 = white victories, 7 = middle-game victories, 8 = middle-game
	 * victory ratio, 9 = hit number, 10 = victory ratio, 11 = black victory ratio, 12 = white
	 * victory ratio, 13 = count ratio.
	 */
	public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(
			int nationid, int playerclass, int sex, int year, Date date1,
			Date date2, int maxCount, final int overMatchCount,
			int orderflag)
			throws DBException {
		ArrayList<IntegratePlayerStatisticsData> list = null;
		// A year of 0 or more wins over any dates, and the year query is also used when both dates
		// are null. Only a negative year with at least one date set uses the date-range query.
		if (year > -1 || (date1 == null && date2 == null)) {
			list = MyStatisticsDAO.getIntegratePlayerStatisticsDataList(
					nationid, playerclass, sex, year, maxCount);
		} else {
			list = MyStatisticsDAO.getIntegratePlayerStatisticsDataList(
					nationid, playerclass, sex, date1, date2, maxCount);
		}
			
		int flag;
		// Pass 0 runs every measure except the chosen one, and pass 1 runs only the chosen one, so
		// each measure is sorted exactly once. With orderflag 3, pass 1 re-sorts by black count,
		// and that is the order returned. An orderflag outside 1 to 13 matches nothing in pass 1,
		// so the list ends up sorted by count ratio, the last measure of pass 0.
		for (int loop = 0; loop < 2; loop++) {

			// flag restarts at 0 on each pass and is stepped once before each measure, so every
			// measure gets the same number in both passes.
			flag = 0;
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						// Subtracting the first count from the second sorts in descending order.
						// Collections.sort is stable, so rows with equal counts keep the order
						// left by the previous sort.
						return arg1.getCount() - arg0.getCount();
					}
				});
				// Ranks are positions, so ties still get distinct consecutive ranks. For counts 9,
				// 9, 5 the ranks are 1, 2, 3, and which 9 gets rank 1 depends on the earlier
				// sorts.
				for (int i = 0; i < list.size(); i++)
					list.get(i).CountOrder = i + 1;

			}
			flag = flag + 1;

			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getVictoryCount()
								- arg0.getVictoryCount();
					}

				});

				for (int i = 0; i < list.size(); i++)
					list.get(i).VictoryOrder = i + 1;

			}
			flag = flag + 1;

			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
							return arg1.getBlackCount()
									- arg0.getBlackCount();
					}

				});

				for (int i = 0; i < list.size(); i++)
					list.get(i).BlackCountOrder = i + 1;

			}

			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
							return arg1.getWhiteCount()
									- arg0.getWhiteCount();
					}

				});
				for (int i = 0; i < list.size(); i++)
					list.get(i).WhiteCountOrder = i + 1;
			}
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getBlackVictoryCount()
								- arg0.getBlackVictoryCount();
					}

				});
				for (int i = 0; i < list.size(); i++)
					list.get(i).BlackVictoryCountOrder = i + 1;
			}
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getWhiteVictoryCount()
								- arg0.getWhiteVictoryCount();
					}

				});
				for (int i = 0; i < list.size(); i++)
					list.get(i).WhiteVictoryCountOrder = i + 1;
			}

			
			// 中局胜场排名
			flag = flag + 1;

			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getVictory_MID()
								- arg0.getVictory_MID();
					}

				});

				for (int i = 0; i < list.size(); i++)
					list.get(i).VictoryCountOrder_MID = i + 1;

			}

			// 中局胜率排名，场次不足 overMatchCount 者排在后面且不计名次
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {

				// Orders rows that meet overMatchCount ahead of those that don't. Within each
				// group, rows with a NaN ratio go last, and the rest are ordered by descending
				// middle-game victory ratio.
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						final IntegratePlayerStatisticsData data1 = arg0;
						final IntegratePlayerStatisticsData data2 = arg1;
						
						//比较
						if(data1.getCount() >= overMatchCount  && data2.getCount() < overMatchCount)
						{
							// A negative return puts data1 first. This places a row with enough
							// matches ahead of one without, whatever their ratios are.
							return -1;
						}
						else if(data2.getCount() >= overMatchCount  && data1.getCount() < overMatchCount)
						{
							return 1;
						}
						
						// A NaN ratio from data2 sorts data2 after data1. When both ratios are NaN
						// the result is 0, so stability keeps their earlier order.
						if(Double.isNaN(data2.getVictoryRatio_MID()))
						{
							return Double.isNaN(data1.getVictoryRatio_MID()) ? 0 : -1;
						}
						else{
							if(Double.isNaN(data1.getVictoryRatio_MID()))
							return 1;
						}
						// Math.signum turns the difference into -1, 0 or 1, so small gaps are not
						// lost when cast to int. For data1 at 0.6 and data2 at 0.4, signum(-0.2)
						// gives -1 and data1 goes first.
						return (int) Math.signum(data2.getVictoryRatio_MID() - data1.getVictoryRatio_MID());
					}

				});

				// number counts only qualifying rows. Because those rows sit at the front, they
				// get ranks 1, 2, 3 and so on, while rows below overMatchCount have no rank
				// written here.
				int number = 0;
				for (int i = 0; i < list.size(); i++)
				{
					IntegratePlayerStatisticsData data = list.get(i);
					if(data.getCount() >= overMatchCount){
						number++;
						list.get(i).VictoryRatioOrder_MID = number;
					}else{
						continue;
					}
				}

			}

			// 依据 Hitnumber 排名，并计算其占总数的千分比
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getHitnumber()
								- arg0.getHitnumber();
					}

				});
				// The total covers every row in the list, whatever its rank.
				int TotalHitNumber = 0;
				for (int i = 0; i < list.size(); i++)
				{
					list.get(i).HitNumberOrder = i + 1;
					TotalHitNumber += list.get(i).getHitnumber();
				}

				// Each HitRatio is the row's share of all hits in thousandths. Hits of 30, 50 and
				// 20 (total 100) give 300, 500 and 200. If the total is 0, the double division
				// gives NaN for rows with 0 hits and Infinity for positive ones.
				for (int i = 0; i < list.size(); i++)
					list.get(i).HitRatio = (double)1000*list.get(i).Hitnumber/TotalHitNumber;
			}

			// 胜率排名
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				// Uses the same grouping and NaN rules as the middle-game ratio sort, applied to
				// the overall victory ratio.
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						final IntegratePlayerStatisticsData data1 = arg0;
						final IntegratePlayerStatisticsData data2 = arg1;
						if(data1.getCount() >= overMatchCount  && data2.getCount() < overMatchCount)
						{
							return -1;
						}
						else if(data2.getCount() >= overMatchCount  && data1.getCount() < overMatchCount)
						{
							return 1;
						}
						
						if(Double.isNaN(data2.getVictoryRatio()))
						{
							return Double.isNaN(data1.getVictoryRatio()) ? 0 : -1;
						}
						else{
							if(Double.isNaN(data1.getVictoryRatio()))
							return 1;
						}
							return (int) Math.signum(data2.getVictoryRatio() - data1.getVictoryRatio());
						
					}

				});

				int number = 0;
				for (int i = 0; i < list.size(); i++)
				{
					IntegratePlayerStatisticsData data = list.get(i);
					if(data.getCount() >= overMatchCount){
						number++;
						list.get(i).VictoryRatioOrder = number;
					}else{
						continue;
					}
				}
			}

			// 执黑胜率排名
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				// Uses the same rules for the black victory ratio. Here the both-NaN tie is tested
				// before the one-sided NaN checks, which gives the same result as elsewhere.
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						final IntegratePlayerStatisticsData data1 = arg0;
						final IntegratePlayerStatisticsData data2 = arg1;
						if(data1.getCount() >= overMatchCount  && (data2.getCount() < overMatchCount))
						{
							return -1;
						}
						else if(data2.getCount() >= overMatchCount  && (data1.getCount() < overMatchCount))
						{
							return 1;
						}
						// Returns 0 for two NaN ratios so that neither moves relative to the
						// other.
						if(Double.isNaN(data1.getBlackVictoryRatio()) && Double.isNaN(data2.getBlackVictoryRatio()))
						{
							return 0;
						}
						if(Double.isNaN(data2.getBlackVictoryRatio()))
						{
							return -1;
						}
						else{
							if(Double.isNaN(data1.getBlackVictoryRatio()))
							return 1;
						}
							// Orders non-NaN black ratios from high to low, with signum keeping
							// fractional gaps.
							return (int) Math.signum(data2.getBlackVictoryRatio()
									- data1.getBlackVictoryRatio());
						
					}

				});
				
				
				int number = 0;
				for (int i = 0; i < list.size(); i++)
				{
					IntegratePlayerStatisticsData data = list.get(i);
					if(data.getCount() >= overMatchCount){
						number++;
						list.get(i).BlackVictoryRatioOrder = number;
					}else{
						continue;
					}
				}
			}

			// 执白胜率排名，排序失败时报告最后比较的两个胜率
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				// Wraps the white-ratio sort so that any Throwable it raises becomes an
				// IllegalArgumentException.
				try{
				Collections.sort(list,
						new Comparator<IntegratePlayerStatisticsData>() {

							public int compare(
									IntegratePlayerStatisticsData arg0,
									IntegratePlayerStatisticsData arg1) {
								final IntegratePlayerStatisticsData data1 = arg0;
								final IntegratePlayerStatisticsData data2 = arg1;
								
								if(data1.getCount() >= overMatchCount  && (data2.getCount() < overMatchCount))
								{
									return -1;
								}
								else if(data2.getCount() >= overMatchCount  && (data1.getCount() < overMatchCount))
								{
									return 1;
								}
								if(Double.isNaN(data2.getWhiteVictoryRatio()))
								{
									return Double.isNaN(data1.getWhiteVictoryRatio()) ? 0 : -1;
								}
								else{
									if(Double.isNaN(data1.getWhiteVictoryRatio()))
									return 1;
								}
								// Records the last pair of ratios that reached the subtraction.
								// Comparisons decided by qualification or NaN leave r1 and r2
								// unchanged.
								r2 = data2.getWhiteVictoryRatio();
								r1 = data1.getWhiteVictoryRatio();
								return (int) Math.signum(data2.getWhiteVictoryRatio()
										- data1.getWhiteVictoryRatio());
								
							}

						});

			}catch (Throwable ex) {
				// The message is the two recorded ratios joined by a comma, such as "0.5,0.75".
				// The caught Throwable itself is not passed on.
				String s = r1+","+r2;
				throw new IllegalArgumentException(
						String.valueOf(s));
			}
				
				// Rows below overMatchCount get no white-ratio rank here.
				int number = 0;
				for (int i = 0; i < list.size(); i++)
				{
					IntegratePlayerStatisticsData data = list.get(i);
					if(data.getCount() >= overMatchCount){
						number++;
						list.get(i).WhiteVictoryRatioOrder = number;
					}else{
						continue;
					}
				}
			}
			
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {

				// Count ratio has no qualification group or NaN rule. It is sorted from high to
				// low, with signum giving -1, 0 or 1.
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
							public int compare(
									IntegratePlayerStatisticsData arg0,
									IntegratePlayerStatisticsData arg1) {
								return (int) Math.signum(arg1
										.getCountRatio()
										- arg0.getCountRatio());
							}

						});
				for (int i = 0; i < list.size(); i++)
					list.get(i).CountRatioOrder = i + 1;

			}
		}
		// The returned list is the same list the DAO produced, with its rows reordered and their
		// rank and HitRatio fields updated.
		return list;
	}
	/**
	 * Static, so the values persist between calls and are shared by both overloads. They are
	 * written only by the white-victory-ratio comparators.
	 */
	static double r1 = 0,r2=0;
	/**
	 * Works like the first overload, but always queries by date range and also filters by
	 * gametype, classId and generalId. The year argument is accepted but not read here.
	 */
	public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(
			int nationid, int playerclass, int sex, int year, Date date1,
			Date date2, int maxCount, final int overMatchCount,
			int orderflag,int gametype,int classId, int generalId)
			throws DBException {
		ArrayList<IntegratePlayerStatisticsData> list = null;

			// Unlike the first overload, there is no choice between a year query and a date query.
			// The dates are passed through as given.
			list = MyStatisticsDAO.getIntegratePlayerStatisticsDataList(
					nationid, playerclass, sex, date1, date2, maxCount,gametype,classId,generalId);
			
			
		int flag;
		// Uses the same two-pass scheme as the first overload, so orderflag 1 to 13 picks the
		// final order, and any other value leaves the list sorted by count ratio.
		for (int loop = 0; loop < 2; loop++) {

			flag = 0;
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						// Sorts by match count, highest first. Ties keep the order left by the
						// previous sort.
						return arg1.getCount() - arg0.getCount();
					}
				});
				// Ranks follow list positions, so tied counts still get different ranks.
				for (int i = 0; i < list.size(); i++)
					list.get(i).CountOrder = i + 1;

			}
			flag = flag + 1;

			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getVictoryCount()
								- arg0.getVictoryCount();
					}

				});

				for (int i = 0; i < list.size(); i++)
					list.get(i).VictoryOrder = i + 1;

			}
			flag = flag + 1;

			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
							return arg1.getBlackCount()
									- arg0.getBlackCount();
					}

				});

				for (int i = 0; i < list.size(); i++)
					list.get(i).BlackCountOrder = i + 1;

			}

			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
							return arg1.getWhiteCount()
									- arg0.getWhiteCount();
					}

				});
				for (int i = 0; i < list.size(); i++)
					list.get(i).WhiteCountOrder = i + 1;
			}
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getBlackVictoryCount()
								- arg0.getBlackVictoryCount();
					}

				});
				for (int i = 0; i < list.size(); i++)
					list.get(i).BlackVictoryCountOrder = i + 1;
			}
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getWhiteVictoryCount()
								- arg0.getWhiteVictoryCount();
					}

				});
				for (int i = 0; i < list.size(); i++)
					list.get(i).WhiteVictoryCountOrder = i + 1;
			}

			
			// 中局胜场排名
			flag = flag + 1;

			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getVictory_MID()
								- arg0.getVictory_MID();
					}

				});

				for (int i = 0; i < list.size(); i++)
					list.get(i).VictoryCountOrder_MID = i + 1;

			}

			// 中局胜率排名，场次不足 overMatchCount 者排在后面且不计名次
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {

				// Puts rows with at least overMatchCount matches first, then rows with NaN
				// middle-game ratios last within each group. The remaining rows are ordered from
				// highest to lowest ratio.
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						final IntegratePlayerStatisticsData data1 = arg0;
						final IntegratePlayerStatisticsData data2 = arg1;
						
						//比较
						if(data1.getCount() >= overMatchCount  && data2.getCount() < overMatchCount)
						{
							return -1;
						}
						else if(data2.getCount() >= overMatchCount  && data1.getCount() < overMatchCount)
						{
							return 1;
						}
						
						if(Double.isNaN(data2.getVictoryRatio_MID()))
						{
							return Double.isNaN(data1.getVictoryRatio_MID()) ? 0 : -1;
						}
						else{
							if(Double.isNaN(data1.getVictoryRatio_MID()))
							return 1;
						}
						return (int) Math.signum(data2.getVictoryRatio_MID() - data1.getVictoryRatio_MID());
					}

				});

				// Only rows that meet overMatchCount are counted, so qualifying ranks start at 1
				// with no gaps.
				int number = 0;
				for (int i = 0; i < list.size(); i++)
				{
					IntegratePlayerStatisticsData data = list.get(i);
					if(data.getCount() >= overMatchCount){
						number++;
						list.get(i).VictoryRatioOrder_MID = number;
					}else{
						continue;
					}
				}

			}

			// 依据 Hitnumber 排名，并计算其占总数的千分比
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						return arg1.getHitnumber()
								- arg0.getHitnumber();
					}

				});
				// The sum of hits over all rows is the denominator for every HitRatio below.
				int TotalHitNumber = 0;
				for (int i = 0; i < list.size(); i++)
				{
					list.get(i).HitNumberOrder = i + 1;
					TotalHitNumber += list.get(i).getHitnumber();
				}

				// Expresses hits per thousand of the total. A zero total gives NaN or Infinity, as
				// in the first overload.
				for (int i = 0; i < list.size(); i++)
					list.get(i).HitRatio = (double)1000*list.get(i).Hitnumber/TotalHitNumber;
			}

			// 胜率排名
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				// Overall victory ratio is sorted with the same qualification and NaN ordering as
				// the middle-game ratio.
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						final IntegratePlayerStatisticsData data1 = arg0;
						final IntegratePlayerStatisticsData data2 = arg1;
						if(data1.getCount() >= overMatchCount  && data2.getCount() < overMatchCount)
						{
							return -1;
						}
						else if(data2.getCount() >= overMatchCount  && data1.getCount() < overMatchCount)
						{
							return 1;
						}
						
						if(Double.isNaN(data2.getVictoryRatio()))
						{
							return Double.isNaN(data1.getVictoryRatio()) ? 0 : -1;
						}
						else{
							if(Double.isNaN(data1.getVictoryRatio()))
							return 1;
						}
							return (int) Math.signum(data2.getVictoryRatio() - data1.getVictoryRatio());
						
					}

				});

				int number = 0;
				for (int i = 0; i < list.size(); i++)
				{
					IntegratePlayerStatisticsData data = list.get(i);
					if(data.getCount() >= overMatchCount){
						number++;
						list.get(i).VictoryRatioOrder = number;
					}else{
						continue;
					}
				}
			}

			// 执黑胜率排名
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				// Black victory ratio sort: the qualification groups come first, then NaN ratios
				// last, then the highest ratio first.
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
					public int compare(
							IntegratePlayerStatisticsData arg0,
							IntegratePlayerStatisticsData arg1) {
						final IntegratePlayerStatisticsData data1 = arg0;
						final IntegratePlayerStatisticsData data2 = arg1;
						if(data1.getCount() >= overMatchCount  && (data2.getCount() < overMatchCount))
						{
							return -1;
						}
						else if(data2.getCount() >= overMatchCount  && (data1.getCount() < overMatchCount))
						{
							return 1;
						}
						if(Double.isNaN(data1.getBlackVictoryRatio()) && Double.isNaN(data2.getBlackVictoryRatio()))
						{
							return 0;
						}
						if(Double.isNaN(data2.getBlackVictoryRatio()))
						{
							return -1;
						}
						else{
							if(Double.isNaN(data1.getBlackVictoryRatio()))
							return 1;
						}
							
							return (int) Math.signum(data2.getBlackVictoryRatio()
									- data1.getBlackVictoryRatio());
						
					}

				});
				
				
				int number = 0;
				for (int i = 0; i < list.size(); i++)
				{
					IntegratePlayerStatisticsData data = list.get(i);
					if(data.getCount() >= overMatchCount){
						number++;
						list.get(i).BlackVictoryRatioOrder = number;
					}else{
						continue;
					}
				}
			}

			// 执白胜率排名，排序失败时报告最后比较的两个胜率
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {
				// Any failure inside this sort is re-raised as IllegalArgumentException, with the
				// message built from r1 and r2.
				try{
				Collections.sort(list,
						new Comparator<IntegratePlayerStatisticsData>() {

							public int compare(
									IntegratePlayerStatisticsData arg0,
									IntegratePlayerStatisticsData arg1) {
								final IntegratePlayerStatisticsData data1 = arg0;
								final IntegratePlayerStatisticsData data2 = arg1;
								
								if(data1.getCount() >= overMatchCount  && (data2.getCount() < overMatchCount))
								{
									return -1;
								}
								else if(data2.getCount() >= overMatchCount  && (data1.getCount() < overMatchCount))
								{
									return 1;
								}
								if(Double.isNaN(data2.getWhiteVictoryRatio()))
								{
									return Double.isNaN(data1.getWhiteVictoryRatio()) ? 0 : -1;
								}
								else{
									if(Double.isNaN(data1.getWhiteVictoryRatio()))
									return 1;
								}
								// Stores the pair of ratios compared last, in the static fields
								// shared with the first overload's comparator.
								r2 = data2.getWhiteVictoryRatio();
								r1 = data1.getWhiteVictoryRatio();
								return (int) Math.signum(data2.getWhiteVictoryRatio()
										- data1.getWhiteVictoryRatio());
								
							}

						});

			}catch (Throwable ex) {
				// Reports r1 then r2, as whatever values were stored most recently by either
				// overload.
				String s = r1+","+r2;
				throw new IllegalArgumentException(
						String.valueOf(s));
			}
				
				int number = 0;
				for (int i = 0; i < list.size(); i++)
				{
					IntegratePlayerStatisticsData data = list.get(i);
					if(data.getCount() >= overMatchCount){
						number++;
						list.get(i).WhiteVictoryRatioOrder = number;
					}else{
						continue;
					}
				}
			}
			
			flag = flag + 1;
			if (((loop == 0) && (orderflag != flag))
					|| ((loop == 1) && (orderflag == flag))) {

				// Count ratio comes last in pass 0, so it fixes the final order when orderflag
				// matches no measure.
				Collections.sort(list, new Comparator<IntegratePlayerStatisticsData>() {
							public int compare(
									IntegratePlayerStatisticsData arg0,
									IntegratePlayerStatisticsData arg1) {
								return (int) Math.signum(arg1
										.getCountRatio()
										- arg0.getCountRatio());
							}

						});
				for (int i = 0; i < list.size(); i++)
					list.get(i).CountRatioOrder = i + 1;

			}
		}
		// The list is returned sorted by the measure chosen by orderflag, with all thirteen rank
		// fields written except where qualification skipped a row.
		return list;
	}
}

/*
 * Measures each player's career span and match rate. The descriptor selects players of class 1 or
 * 2 whose first and last match lie more than 365 days apart. For each one it adds the match count
 * and the earliest and latest hold dates through correlated subqueries. The constructor derives
 * the span in years and matches per year. Both list methods fetch every row and then sort in
 * memory, in descending order, by one of those two values.
 */
package com.brirorio.statistics;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.common.dao.EntityDescriptor;
import com.brirorio.database.DBException;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayerStatisticsDO {
	/**
	 * One player's row: identity, nation, birthday, match count, first and last match dates, and
	 * the derived span and yearly rate.
	 */
	public static class PlayerLiveYear {
		int id;
		String name;
		String name2;
		int sex;
		int nationid;
		String nation;
		Date birthday;
		float liveyear;
		Date Date1;
		Date Date2;
		int count;
		float avgcount;
		public PlayerLiveYear(int id, String name, String name2, int sex,
				int nationid, String nation, Date birthday, 
				int count, Date date1, Date date2) {
			super();
			this.id = id;
			this.name = name;
			this.name2 = name2;
			this.sex = sex;
			this.nationid = nationid;
			this.nation = nation;
			this.birthday = birthday;
			Date1 = date1;
			Date2 = date2;
			this.count = count;

			// career length in years between first and last match
			this.liveyear = (date2.getTime() - date1.getTime()) /1000L /86400L / 365.2425f;
			// With 100 matches over 1.9987 years this is about 50.03. Rows from the descriptor
			// span more than 365 days, so the divisor is at least about 1.
			avgcount = count / liveyear;
		}
		public int getID() {
			return id;
		}
		public void setID(int id) {
			this.id= id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName2() {
			return name2;
		}
		public void setName2(String name2) {
			this.name2 = name2;
		}
		public int getSex() {
			return sex;
		}
		public void setSex(int sex) {
			this.sex = sex;
		}
		public int getNationid() {
			return nationid;
		}
		public void setNationid(int nationid) {
			this.nationid = nationid;
		}
		public String getNation() {
			return nation;
		}
		public void setNation(String nation) {
			this.nation = nation;
		}
		public float getLiveyear() {
			return liveyear;
		}
		public void setLiveyear(float liveyear) {
			this.liveyear = liveyear;
		}
		public Date getDate1() {
			return Date1;
		}
		public String getDate1String() {
			return String.format("%1$tF", Date1);
		}
		public void setDate1(Date date1) {
			Date1 = date1;
		}
		public Date getDate2() {
			return Date2;
		}
		public void setDate2(Date date2) {
			Date2 = date2;
		}
		public String getDate2String() {
			return String.format("%1$tF", Date2);
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public float getAvgcount() {
			return avgcount;
		}
		public void setAvgcount(float avgcount) {
			this.avgcount = avgcount;
		}
		public Date getBirthday() {
			return birthday;
		}
		public String getBirthdayString() {
			// Unlike the date strings, a missing birthday yields an empty string rather than
			// "null".
			return (birthday == null) ? "" : String.format("%1$tF", birthday);
		}
		public void setBirthday(Date birthday) {
			this.birthday = birthday;
		}
		public static Comparator<PlayerLiveYear> liveyearComparator = new Comparator<PlayerLiveYear>() {
			@Override
			public int compare(PlayerLiveYear p1, PlayerLiveYear p2) {
				// Descending order: p2 minus p1 is positive when p2 is longer, for example 3.5 -
				// 2.0 = 1.5 gives 1. signum keeps a fractional difference such as 0.4 from
				// truncating to 0 and comparing as equal.
				return (int) Math.signum(p2.liveyear - p1.liveyear);
			}
		};
		
		public static Comparator<PlayerLiveYear> avgComparator = new Comparator<PlayerLiveYear>() {
			@Override
			public int compare(PlayerLiveYear p1, PlayerLiveYear p2) {
				// Same descending scheme as liveyearComparator, applied to matches per year.
				return (int) Math.signum(p2.avgcount - p1.avgcount);
			}};
			
		public static EntityDescriptor<PlayerLiveYear> getDescriptor() {
			return descriptor;
		}
		
		/**
		 * Read-only descriptor: insert and update SQL are null.
		 */
		static EntityDescriptor<PlayerLiveYear> descriptor = new EntityDescriptor<PlayerLiveYear>() {
			 
				@Override
				public boolean PrimaryKeyIsIdentity() {
					
					return false;
				}

				@Override
				public String getInsertFiled(int autoPrimaryKey) {
					
					return null;
				}

				@Override
				public String getWhere() {
					
					// The nation outer join keeps players with no nation. The DATEDIFF over the
					// min and max hold dates keeps only spans longer than 365 days; a player with
					// no matches gets null dates and fails this test.
					return "p.nationid*=n.id and (p.PlayerClass=1 or p.PlayerClass=2)and DATEDIFF(DD,(select min(HoldDate) from Match where BlackPlayerID=p.ID or WhitePlayerID=p.ID),(select max(HoldDate) from Match where BlackPlayerID=p.ID or WhitePlayerID=p.ID)) > 365";
				}

				@Override
				public String getSelectField() {
					// The columns are, in constructor order: count, first hold date, then last
					// hold date.
					return "p.ID, p.Name, p.Name2, p.sex, p.nationid, n.name, p.BirthDay, (select count(*) from Match where BlackPlayerID=p.ID or WhitePlayerID=p.ID),(select min(HoldDate) from Match where BlackPlayerID=p.ID or WhitePlayerID=p.ID),(select max(HoldDate) from Match where BlackPlayerID=p.ID or WhitePlayerID=p.ID)";
				}

				@Override
				public PlayerLiveYear fromResult(ResultSet rs) throws SQLException {
					
					int p = 1;
					return new PlayerLiveYear(
							rs.getInt(p++),
							rs.getString(p++),
							rs.getString(p++),
							rs.getInt(p++),
							rs.getInt(p++),
							rs.getString(p++),
							rs.getDate(p++),
							rs.getInt(p++),
							rs.getDate(p++),
							rs.getDate(p++));
				}


				@Override
				public String getFrom() {
					return "Player p, nation n";
				}

				@Override
				public String getUpdateSQL(int autoPrimaryKey) {
					
					return null;
				}

				@Override
				public String getMainTable() {
					return "Player";
				}

				@Override
				public String getOrder() {
					
					// No SQL order, since both list methods sort the fetched rows with a
					// comparator.
					return null;
				}

				@Override
				public String getMainTableAbbreviation() {
					return "p.";
				}

				@Override
				public String getMainTablePrimaryKey() {
					return "ID";
				}

				
				@Override
				public boolean isDistinct(PlayerLiveYear c1, PlayerLiveYear c2) {
					// No two rows are treated as duplicates.
					return false;
				}
				
			};
	}
	
	
	static EntityDAO<PlayerLiveYear> dao = new EntityDAO<PlayerLiveYear> (PlayerLiveYear.getDescriptor());
	public static List<PlayerLiveYear> getPlayerLiveYearList()
			throws DBException {
		// The list holds every qualifying player with no row limit before sorting.
		List<PlayerLiveYear> list = dao.getEntityList();
		Collections.sort(list, PlayerLiveYear.liveyearComparator);
		return list;
	}

	public static List<PlayerLiveYear> getPlayerLiveYearMatchCountList()
			throws DBException {
		List<PlayerLiveYear> list = dao.getEntityList();
		Collections.sort(list, PlayerLiveYear.avgComparator);
		return list;
	}
	
}

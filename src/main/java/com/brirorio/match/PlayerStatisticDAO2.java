/*
 * Ranks players and nations by match statistics drawn from SQL queries, and reports player ages
 * per year. getTopMarkPlayerList makes a fresh instance whose plist collects results in three
 * steps. First, one ranked query per year merges players into plist and records each player's
 * position for that year. Second, per-year game and victory totals are loaded for every collected
 * player. Third, each year's statistics are re-sorted in Java to rewrite the positions and set
 * relative scores. The other static methods each open a Database, run one query, map its rows to
 * value objects and close the connection in finally.
 */
package com.brirorio.match;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class PlayerStatisticDAO2 {
	/**
	 * One row of getNationMarkList, holding a nation's mark and summed game count for one year;
	 * natural order is by Mark, highest first.
	 */
	public static class Nation implements Comparable<Nation>
	{
		int ID;
		int Year;
		String Name;
		float Mark;
		int TotalCount;
		
		public Nation(int id, int year, String name, float mark, int totalCount)
		{
			ID = id;
			Year = year;
			Name = name;
			Mark = mark;
			TotalCount =totalCount;
		}
		public int getID()
		{
			return ID;
		}
		public String getName()
		{
			return Name;
		}
		public float getMark()
		{
			return Mark;
		}
		public int getTotalCount()
		{
			return TotalCount;
		}
		public void setID(int id)
		{
			ID = id;
		}
		public void setName(String name)
		{
			Name = name;
		}
		public void setMark(float mark)
		{
			Mark = mark;
		}
		public void setTotalCount(int totalCount)
		{
			this.TotalCount = totalCount;
		}
		public int getYear() {
			return Year;
		}
		public void setYear(int year) {
			Year = year;
		}
		public int compareTo(Nation other)
		{
			// Subtracting this mark from the other's puts higher marks first: this 2.5 and other
			// 4.0 gives +1, so other sorts ahead. Taking signum before the cast keeps small gaps
			// such as 0.3 from truncating to 0.
			return (int) Math.signum(other.Mark - Mark);
		}
	}
	/**
	 * A player identified only by ID, carrying per-year Statistics; equals compares IDs, which
	 * lets plist.contains and indexOf merge rows for the same player across years.
	 */
	public static class Player implements Comparable<Player>
	{
		
	
		int ID;
		String Name;
		/**
		 * Keyed by year; the setOrder, setCount and setVictoryCount methods each create a year's
		 * entry on first use, so later setters fill the same object.
		 */
		Hashtable<Integer, Statistics> markList = new Hashtable<Integer, Statistics>();
		public int getID()
		{
			return ID;
		}
		public String getName()
		{
			return Name;
		}
		public Hashtable<Integer, Statistics> getSelvalixMarkList()
		{
			return markList;
		}
		public void setID(int id)
		{
			ID = id;
		}
		public void setName(String name)
		{
			Name = name;
		}
		public void setSelvalixMark(Hashtable<Integer, Statistics> selvalixMarkList)
		{
			markList = selvalixMarkList;
		}
		public Statistics getStatistics(int year)
		{
			return markList.get(year);
		}
		public void setOrder(int year, int order)
		{
			
			Statistics st = markList.get(year);
			if(st == null)
			{
				st = new Statistics();
				markList.put(year, st);
			}
			st.setOrder(order);
		}
		/**
		 * Returns the numerically smallest Order among years year1..year2 that have an entry,
		 * skipping missing years; orders 3, 1 and 7 give 1, and with no entries the result stays
		 * Integer.MAX_VALUE.
		 */
		public int getMaxOrder(int year1, int year2) 
		{
			int maxOrder = Integer.MAX_VALUE;
			for(int year = year1; year <= year2; year++)
			{
				Statistics st = markList.get(year);
				if(st== null)
					continue;
				if(maxOrder > st.getOrder())
					maxOrder = st.getOrder();
			}
			return maxOrder;
		}
		public Player(int id, String name)
		{
			ID = id;
			Name =name;
		}
		public int compareTo(Player p2)
		{
			// Orders players by ascending ID.
			return ID - p2.ID;
		}
		public boolean equals(Object object)
		{
			if(object instanceof Player && ID == ((Player)object).ID)
				return true;
			else
				return false;
		}
		public void setCount(int year, int count)
		{
			Statistics st = markList.get(year);
			if(st == null)
			{
				st = new Statistics();
				markList.put(year, st);
			}
			st.setCount(count);
		}
		public void setVictoryCount(int year, int victoryCount)
		{
			Statistics st = markList.get(year);
			if(st == null)
			{
				st = new Statistics();
				markList.put(year, st);
			}
			st.setVictoryCount(victoryCount);
		}
	}
	/**
	 * One player's tallies for one year; Order starts at Integer.MAX_VALUE until a rank is
	 * assigned, and relativeOrder is set only by sortPlayerToYearOrder.
	 */
	public static class Statistics implements Comparable<Statistics>
	{
		int Count;
		int VictoryCount;
		int Order = Integer.MAX_VALUE;
		float relativeOrder;
		public int getCount() {
			return Count;
		}
		public int getVictoryCount() {
			return VictoryCount;
		}
		public void setCount(int count) {
			Count = count;
		}
		public void setVictoryCount(int victoryCount) {
			VictoryCount = victoryCount;
		}
		public void setOrder(int order)
		{
			Order = order;
		}
		public int getOrder()
		{
			return Order;
		}
		public float getRelativeOrder() {
			return relativeOrder;
		}
		public void setRelativeOrder(float relativeOrder) {
			this.relativeOrder = relativeOrder;
		}
		/**
		 * The mark is victories squared over games, so it grows with both win rate and volume: 6
		 * wins in 10 games gives 3.6, while 12 in 20 gives 7.2. Zero games returns 0 instead of
		 * dividing by zero.
		 */
		public float getMark()
		{
			if(Count == 0)
				return 0;
			return (float)(VictoryCount * VictoryCount) / Count;
		}
		
		public Statistics()
		{
			this.VictoryCount = 0;
			this.Count = 0;
		}
		/**
		 * Sorts by mark, highest first, as Nation does.
		 */
		public int compareTo(Statistics st)
		{
			return (int)Math.signum(st.getMark() - getMark());
		}
	}
	/**
	 * Runs one ranked query for a single year and merges each row into plist, storing its 1-based
	 * row position as that player's order for the year; sex -1 disables the sex filter just as
	 * nationid -1 disables the nation filter.
	 */
	private void retrieveTopMarkPlayer(
			int year,
			int top,  
			int playerclass,
			int nationid, // -1：所有的，其他值：指定的NationID
			int sex
	) throws DBException {
		Database database = null;
		try {
			database = new Database() ;

			String sql="";

			// Adding 0.0 makes the database do decimal rather than integer arithmetic on the sums;
			// the expression is the same victories-squared-over-games mark as Statistics.getMark.
			sql = "select top " + top + " p.ID, p.Name, (sum(ps.VictoryCount)+0.0)*(sum(ps.VictoryCount))/sum(ps.TotalCount) " ;
			sql=sql+ "from Player p, PlayerStatistic ps " ;
			// Only statistic rows recorded under the player's current class are counted here.
			sql=sql+ "where p.ID=ps.ID and ps.viaPlayerClass=p.Playerclass and p.Playerclass="+playerclass+" and STYear="+year+" " ;

			if(nationid!=-1)
				sql=sql+ "and p.NationID="+nationid+" ";
			if(sex!=-1)
				sql=sql+ "and p.sex="+sex+" ";

			sql=sql + "group by p.ID, p.Name ";
			// Excluding players with no games keeps the division in the select and order by from
			// hitting zero.
			sql=sql + "having sum(ps.TotalCount) > 0 ";
			sql=sql + "order by (sum(ps.VictoryCount)+0.0)*(sum(ps.VictoryCount))/sum(ps.TotalCount) desc";
			
			ResultSet rs = database.queryAll(sql);
			int index = 0;
			while(rs.next())
			{
				// Incremented before use, so the first, highest-marked row gets order 1.
				index++;
				Player p = new Player(rs.getInt(1), rs.getString(2));
				// A player already added for an earlier year is looked up by ID and updated in
				// place, so plist holds one object per player with several years' orders.
				if(!plist.contains(p))
				{
					p.setOrder(year, index);
					plist.add(p);
				}else
				{
					int i = plist.indexOf(p);
					p = plist.get(i);
					p.setOrder(year, index);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}
	
	/**
	 * Loads per-year game and victory sums for one player over the whole range. These sums cover
	 * all of the player's PlayerStatistic rows, without the class filter used when ranking. Years
	 * where the player was not in the top list also get an entry.
	 */
	private static void retrievePlayerMatchCount(Player player, int year1, int year2) throws DBException
	{
		Database database = null;
		try {
			database = new Database() ;

			String sql="select STYear, sum(TotalCount), sum(VictoryCount) from PlayerStatistic ";
			sql = sql + "where ID="+player.ID;
			sql = sql + " group by STYear having STYear >= "+year1 + " and STYear <= "+year2;
			
			ResultSet rs = database.queryAll(sql);
			while(rs.next())
			{
				int year = rs.getInt(1);
				int count = rs.getInt(2);
				int vcount = rs.getInt(3);
				player.setCount(year, count);
				player.setVictoryCount(year, vcount);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Ranking must finish for every year before totals are loaded, because the second loop visits
	 * only the players that the ranking queries put into plist.
	 */
	private void retrieveTopPlayerMark(int year1, int year2, int top,  
			int playerclass,int nationid, int sex) throws DBException
	{
		for(int year = year1; year <= year2; year++)
			retrieveTopMarkPlayer(year, top, playerclass, nationid, sex);
		for(Player player:plist)
		{
			retrievePlayerMatchCount(player, year1, year2);
		}
	}
	
	/**
	 * For each year, gathers the entries of every player that has one, sorts them by Java-computed
	 * mark, and overwrites Order with the 1-based position. relativeOrder is set to mark divided
	 * by the year's top mark times 100, so with a top of 4.0 a mark of 3.0 becomes 75.
	 */
	private void sortPlayerToYearOrder(int year1, int year2)
	{
		for(int year = year1; year <= year2; year++)
		{
			
			ArrayList<Statistics> stlist = new ArrayList<Statistics>();
			for(Player player:plist)
			{
				Statistics st = player.getStatistics(year);
				if(st != null)
				{
					stlist.add(st);
				}
			}
			Collections.sort(stlist);
			
			if(stlist.size() > 0)
			{
				float maxMark = stlist.get(0).getMark();
				// When the best mark is zero, every mark that year is zero, so using 100 as
				// divisor avoids dividing by zero and leaves all relative values at 0.
				if(maxMark <= 0)
				{
					maxMark = 100;
				}
				int index = 0;
				for(Statistics st:stlist)
				{
					index++;
					st.setOrder(index);
					st.setRelativeOrder(st.getMark() / maxMark * 100);
				}
			}
		}
	}
	/**
	 * Shared by the retrieve and sort steps; because getTopMarkPlayerList builds a new instance
	 * per call, results never carry over between calls.
	 */
	List<Player> plist = new ArrayList<Player>(); 
	public static List<Player> getTopMarkPlayerList(int year1, int year2, int top,  
			int playerclass, int nationid, int sex) throws DBException
	{
		PlayerStatisticDAO2 dao = new PlayerStatisticDAO2();
		dao.retrieveTopPlayerMark(year1, year2, top, playerclass, nationid, sex);
		dao.sortPlayerToYearOrder(year1, year2);
		return dao.plist;

	}
	/**
	 * Returns the latest year that has a match held no later than the current year, falling back
	 * to the calendar's current year when the query returns no row.
	 */
	public static int getLastYear() throws DBException
	{
		Database database = null;
		try {
			database = new Database() ;

			String sql = "select max(Year(HoldDate)) from Match where Year(HoldDate) <= year(getDate())";
			ResultSet rs = database.queryAll(sql);
			if(rs.next())
				return rs.getInt(1);
			else
				return Calendar.getInstance().get(Calendar.YEAR);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}
	
	/**
	 * markType 0 scores by victories squared over games; any other value scores by win percentage,
	 * where 30 wins in 50 games gives 60. Only markType 1 also requires at least totalCount games.
	 */
	public static List<Nation> getNationMarkList(int year1, int year2, int markType, int totalCount)  throws DBException
	{
		List<Nation> list = new ArrayList<Nation>();
		Database database = null;
		try {
			database = new Database() ;

			String calcCore = "";
			if(markType == 0)
				calcCore = "(sum(ps.VictoryCount) + 0.0) * sum(ps.VictoryCount) / sum(ps.TotalCount)";
			else
				calcCore = "(sum(ps.VictoryCount) + 0.0) / sum(ps.TotalCount) * 100";
			String sql = "select p.NationID, ps.STYear, n.Name, " + calcCore + " Mark, sum(ps.TotalCount) ";
			sql = sql + "from PlayerStatistic ps, Player p, Nation n ";
			// Restricts to class 1 players, and to rows whose viaNationID differs from the
			// player's own NationID.
			sql = sql + "where ps.ID=p.ID and p.NationID=n.id and p.PlayerClass=1 and ps.viaPlayerClass=1 and p.NationID <> ps.viaNationID ";
			
			sql = sql + "and ps.STYear >="+year1 + " and ps.STYear <=" + year2+" ";
			sql = sql + "group by p.NationID, ps.STYear, n.Name ";
			sql = sql + "having ps.STYear > 0 ";
			if(markType == 1)
				sql = sql + "and sum(ps.TotalCount) >= " + totalCount+" ";
			// Sorting by nation keeps each nation's yearly rows next to each other in the returned
			// list.
			sql = sql + "order by p.NationID";

			ResultSet rs = database.queryAll(sql);
			while(rs.next())
			{
				list.add(new Nation(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getFloat(4), rs.getInt(5)));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}
	/**
	 * Per-year age summary: how many player-match pairs matched, and their minimum, average and
	 * maximum age in years.
	 */
	public static class PlayerAge
	{
		public PlayerAge(int year, int count, float minage, float avgage, float maxage)
		{
			this.year = year;
			this.count = count;
			this.minage = minage;
			this.avgage = avgage;
			this.maxage = maxage;
		}
		int year;
		int count;
		float minage;
		float maxage;
		float avgage;
		public int getYear() {
			return year;
		}
		public void setYear(int year) {
			this.year = year;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public float getMinage() {
			return minage;
		}
		public void setMinage(float minage) {
			this.minage = minage;
		}
		public float getMaxage() {
			return maxage;
		}
		public void setMaxage(float maxage) {
			this.maxage = maxage;
		}
		public float getAvgage() {
			return avgage;
		}
		public void setAvgage(float avgage) {
			this.avgage = avgage;
		}
	}
	public static List<PlayerAge> getPlayerAgeList(int year1, int year2, int markType) throws DBException
	//markType:1：冠军;2：获胜选手;其他：所有参赛棋手
	{
		List<PlayerAge> list = new ArrayList<PlayerAge>();
		Database database = null;
		try {
			database = new Database() ;

			// Ages are day differences divided by 365.2425 days per mean Gregorian year. Matches
			// dated in the future, and birthdays on or after the match date, are excluded.
			// count(*) counts player-match pairs, so a player with several matches is counted
			// several times.
			String sql = "select Year(m.HoldDate), count(*), min(DATEDIFF(DD, p.BirthDay, m.HoldDate)/365.2425) minOld,avg(DATEDIFF(DD, p.BirthDay, m.HoldDate)/365.2425) avgOld,max(DATEDIFF(DD, p.BirthDay, m.HoldDate)/365.2425) avgOld from Player p, Match m where p.BirthDay is not null and m.HoldDate is not null and m.HoldDate < getdate() and DATEDIFF(DD, p.BirthDay, m.HoldDate) > 0 and Year(m.HoldDate) >= " + year1+" and Year(m.HoldDate) <= " + year2+" ";
			if(markType == 1 || markType ==2)
				sql = sql + "and (p.ID = m.BlackPlayerID and m.Result=1 or p.ID=WhitePlayerID and m.Result=2)" + (markType == 1 ? " and m.final=1" : "");
			else
				sql = sql + "and (p.ID = m.BlackPlayerID or p.ID=m.WhitePlayerID)";
			sql = sql + " group by Year(m.HoldDate)";
			ResultSet rs = database.queryAll(sql);
			while(rs.next())
			{
				list.add(new PlayerAge(rs.getInt(1), rs.getInt(2), rs.getFloat(3), rs.getFloat(4), rs.getFloat(5)));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}
	/**
	 * Display label for the same markType values as getPlayerAgeList, with every value other than
	 * 1 and 2 falling to the default.
	 */
	public static String getPlayerAgeType(int markType)
//markType:1：冠军;2：获胜选手;其他：所有参赛棋手
	{
		switch(markType)
		{
		case 1:
			return "冠军取得时年龄";
		case 2:
			return "获胜选手年龄";
		default:
			return "棋手参赛年龄";
		}
	}
}

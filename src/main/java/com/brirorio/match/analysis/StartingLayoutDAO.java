/*
 * Computes opening-layout statistics from a table of game starting forms. A layout is a string of
 * two-letter moves, uppercase for black and lowercase for white. The static string helpers mirror
 * and transpose a layout into its eight symmetric forms and turn them into an OR of charindex
 * conditions, so one query matches a layout in every orientation. getStartingLayoutList groups the
 * next move after a given prefix, getStartingLayout and getBlackStartingLayout count wins and
 * losses for one layout, and refreshMatchInformation fills a StartingLayout with sample games.
 * Each query method opens its own Database and closes it in a finally block.
 */
package com.brirorio.match.analysis;

import com.caltazo.Joseki;
import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.TransformVariant;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;
import com.brirorio.util.image.PhotoChessMannual;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletRequest;

import util.image.ImageMaker;

/**
 * An instance keeps the SQL and timings of its last getStartingLayoutList call; the other query
 * methods are static and leave this state untouched.
 */
public class StartingLayoutDAO {
	
	/**********************************************************
	*	布局实体类，记录布局本身， 现次、黑胜、黑负的次数
	***********************************************************/
	public static class StartingLayout{
		/** 布局
		 */
		String Step;
		/** 布局最后一步
		 */
		String LastStep;
		/** 现次
		 */
		int count;
		/** 黑胜
		 */
		int BlackVictory;
		/** 黑负
		 */
		int BlackDefeat;
		
		/** 占所列布局百分比
		 */
		double ratio;
		
		/** 占总棋局百分比
		 */
		double ratio_all;
		
		/** 最早的棋局
		 */
		List<MatchBean> earlistMatch;
		
		/** 最新棋局
		 */
		List<MatchBean> latestMatch;
		
		/** 没有日期的棋局
		 */
		List<MatchBean> nullDateMatch;
		
		/**
		 * 记录sql,用于调试
		 */
		String sql;
		
		/**
		 * Needs a step of at least two characters, because LastStep is its final two-character
		 * move; the three game lists start empty rather than null.
		 */
		public StartingLayout(String step){
			earlistMatch = new ArrayList<MatchBean>();
			latestMatch = new ArrayList<MatchBean>();
			nullDateMatch = new ArrayList<MatchBean>();
			Step = step;
			
			// 取最后一步
			LastStep = step.substring(step.length()-2); 
			count = 0;
			BlackVictory = 0;
			BlackDefeat = 0;
		}

		/** 最早的棋局
		 */
		public void setEarlistMatch(List<MatchBean> list) {
			earlistMatch = list;
		}
		
		/** 最早的棋局
		 */
		public List<MatchBean> getEarlistMatch() {
			return earlistMatch;
		}
		
		/** 最新棋局
		 */
		public void setLatestMatch(List<MatchBean> list) {
			latestMatch = list;
		}
		
		/** 最新棋局
		 */
		public List<MatchBean> getLatestMatch() {
			return latestMatch;
		}
		
		/** 没有日期的棋局
		 */
		public void setNullDateMatch(List<MatchBean> list) {
			nullDateMatch = list;
		}
		
		/** 没有日期的棋局
		 */
		public List<MatchBean> getNullDateMatch() {
			return nullDateMatch;
		}

		public String getStep(){
			return Step;
		}
				
		public int getCount(){
			return count;
		}

		/** 占所列布局百分比
		 */
		public void setRatio(double ratio) {
			this.ratio = ratio;
		}
		
		/** 占所列布局百分比
		 */
		public double getRatio() {
			return this.ratio;
		}
		
		/** 占总棋局百分比
		 */
		public void setRatioAll(double ratio) {
			ratio_all = ratio;
		}
		
		/** 占总棋局百分比
		 */
		public double getRatioAll() {
			return this.ratio_all;
		}
		
		/** 获取编码
		 */
		public String getStepID(){
			return StartingStepDAO.getStepID(Step);
		}
		
		/** 黑胜局数
		 */
		public void setBlackVictory(int count){
			// Adds to the tally rather than replacing it, then recomputes count, so count stays
			// equal to wins plus losses; calling it with 3 and then 4 leaves 7 wins.
			BlackVictory += count;
			this.count=BlackVictory+BlackDefeat;
		}
		
		/** 黑负局数
		 */
		public void setBlackDefeat(int count){
			BlackDefeat += count;
			this.count=BlackVictory+BlackDefeat;
		}
		
		/** 黑胜局数
		 */
		public int getBlackVictory(){
			return BlackVictory;
		}
		
		/** 黑负局数
		 */
		public int getBlackDefeat(){
			return BlackDefeat;
		}
		
		public double getBlackVictoryRatio(){
			// Returns -1 when no decided game was counted, otherwise the win share; for example,
			// 30 wins and 10 losses give 0.75.
			return count == 0 ? -1 : (double)BlackVictory / count;
		}

		public String getSql() {
			return sql;
		}

		public void setSql(String sql) {
			this.sql = sql;
		}
	}
	
	/** 归化布局
	 * @param step 待归化的布局
	 * @return 归化了的布局,保证第一步位于左上角
	 */
	static String normalStep(String step){
		char ch1,ch2;
		int i;
		String lowerStep=step.toLowerCase();
		
		ch1=lowerStep.charAt(0);
		ch2=lowerStep.charAt(1);
		
		// 归一化时,坐标反向编码.
		boolean xtran=ch1>'j'?true:false;
		boolean ytran=ch2>'j'?true:false;
		boolean XYequals=true;
		boolean XYneedchange=false;
		StringBuilder sb=new StringBuilder();
		// Example: "QDdp" flips x only, so "QD" becomes "CD" and "dp" becomes "pp"; C is below D,
		// so no swap happens and the result is "CDpp".
		for(i=0;i<step.length();i+=2){
			ch1=step.charAt(i);
			ch2=step.charAt(i+1);
			
			if(xtran){
				// Mirrors within a..s or A..S and keeps the letter's case; for example, 'q'
				// becomes 'a'+('s'-'q'), which is 'c'.
				if(Character.isUpperCase(ch1))
					ch1=(char)('A'+('S'-ch1));
				else
					ch1=(char)('a'+('s'-ch1));
			}
			
			if(ytran){
				if(Character.isUpperCase(ch2))
					ch2=(char)('A'+('S'-ch2));
				else
					ch2=(char)('a'+('s'-ch2));
			}
			
			// 只要X与Y相同,就继续检查是否需要进行Swap(XY调换).
			// 一旦X与Y不同,就确定了是否Swap.
			if(XYequals){
				if(ch1!=ch2){
					XYequals=false;
					if(ch1>ch2)
					XYneedchange=true;
				}
			}
			
			// The swap applies from the deciding move onward; every earlier move had equal
			// coordinates, so swapping it would change nothing.
			if(XYneedchange){
				char ch=ch1;
				ch1=ch2;
				ch2=ch;
			}
			
			sb.append(ch1).append(ch2);
		}
		return sb.toString();
	}

	

	/** 返回false就是有重复棋步啦
	 * @param step 待处理的Step
	 */
	static boolean checkStep(String step){
		int i;
		int j;

		// Compares each move with every later move, ignoring case, so "DDdd" counts as a repeat;
		// the bound stops before the final move, which has no later move to compare with.
		for(i=0;i<step.length()-2;i+=2){
			String step1=step.substring(i,i+2);
			for(j=i+2;j<step.length();j+=2){
				String step2=step.substring(j,j+2);
				if( step1.equalsIgnoreCase(step2) ) 
					return false;
			}
		}
		return true;
	}
		
	/** 用TransformVariant变换布局
	 * @param step 待变换的布局
	 * @param tv  旋转方式
	 * @return 变换后的布局
	 */
	static String transform(String step, TransformVariant tv){
		char ch1,ch2;
		int i;
		
		// 坐标反向编码.
		boolean xtran=tv.isXTransform();
		boolean ytran=tv.isYTransform();
		boolean XYneedchange=tv.isSwap();
		StringBuilder sb=new StringBuilder();
		for(i=0;i<step.length();i+=2){
			ch1=step.charAt(i);
			ch2=step.charAt(i+1);
			
			// Unlike normalStep, the flags come from tv, and characters that are not letters, such
			// as '_' placeholders, pass through the mirroring unchanged.
			if(xtran){
				if(Character.isUpperCase(ch1))
					ch1=(char)('A'+('S'-ch1));
				else if(Character.isLowerCase(ch1))
					ch1=(char)('a'+('s'-ch1));
			}
			
			if(ytran){
				if(Character.isUpperCase(ch2))
					ch2=(char)('A'+('S'-ch2));
				else if(Character.isLowerCase(ch2))
					ch2=(char)('a'+('s'-ch2));
			}
			
			if(XYneedchange){
				char ch=ch1;
				ch1=ch2;
				ch2=ch;
			}
			
			sb.append(ch1).append(ch2);
		}
		return sb.toString();
	}
	
	/** 所有旋转变换
	 */
	static String getAllStep(String step){
		// Produces eight quoted, comma-separated strings, one for each combination of the three
		// flags; symmetric layouts repeat, so a lone "JJ" appears eight times.
		StringBuilder sb=new StringBuilder();
		for(int j=0;j<2;j++)
			for(int k=0;k<2;k++)
				for(int l=0;l<2;l++){
					TransformVariant tv=new TransformVariant(0, j==1, k==1, l==1);
					if(sb.length()>0) sb.append(",");
					sb.append("'").append(transform(step, tv)).append("'");
				}
		return sb.toString();
	}
	
	/** 生成搜索子
	 */
	static String makecharindexSQL(String step, String field){
		StringBuilder sb=new StringBuilder();
		
		// 只取坐标在AA~ZZ之间的棋步
		for(int i=0;i<step.length();i+=2){
			String value=step.substring(i,i+2);
			// The case-insensitive bounds keep only letter pairs; '_' folds below 'a', so "__"
			// placeholders add no condition.
			if( value.compareToIgnoreCase("AA")<0 ) continue;
			if( value.compareToIgnoreCase("ZZ")>0 ) continue;
			if(sb.length()>0) sb.append(" and ");
			// Each kept move only has to occur somewhere in the field, in any position, and quotes
			// are doubled for the SQL literal; for example, "DDpd" with field F gives
			// charindex('DD',F)>0 and charindex('pd',F)>0.
			sb.append("charindex('").append(value.replace("'", "''")).append("',").append(field).append(")>0");
		}
		
		return sb.toString();
	}
		
	/** 生成搜索字符串sql
	 */
	static String makeAllCharindexSQL(String step, String field){
		// ORs the conditions for all eight orientations, so a row matches if its prefix holds
		// every move of at least one symmetric form.
		StringBuilder sb=new StringBuilder();
		for(int j=0;j<2;j++)
			for(int k=0;k<2;k++)
				for(int l=0;l<2;l++){
					TransformVariant tv=new TransformVariant(0, j==1, k==1, l==1);
					if(sb.length()>0) sb.append("\r\n or ");
					sb.append(makecharindexSQL(transform(step, tv), field));
				}
		return sb.toString();
	}
	
	
	/** 调试用,输出搜索字符串sql
	 */
	public static void main(String[] argv){
		
		// Prints the eight-way condition for a layout with '_' gaps; the gaps produce no terms.
		System.out.println(makeAllCharindexSQL("DD__KC__QD","Left(Step,6)"));
	}
	
	/** 用于调用时观察SQL,方便调试
	 */
	public String getSQL(){
		return r_sql;
	}
	
	/**
	 * Holds the last SQL built by getStartingLayoutList, and is also passed into the DBException
	 * that method throws.
	 */
	String r_sql = "";
	
	/**
	 * Elapsed milliseconds from the start of getStartingLayoutList: time1 is taken after the rows
	 * are read, time2 after the ratios are set.
	 */
	long time1 = 0;
	long time2 = 0;
	long time3 = 0;
	
	public long getTime1(){
		return time1;
	}
	
	public long getTime2(){
		return time2;
	}
	
	public long getTime3(){
		return time3;
	}
	
	/** 获取布局列表
	 * @param startingStep 起始布局,如果==null或长度==0,则取第一步的布局列表.
	 * @param minCount 总出现次数的最少次数,如果<=0,则不过滤总出现次数.
	 * @return 布局列表
	 */
	public Vector<StartingLayout> getStartingLayoutList(String startingStep, int minCount) throws DBException {
		// A year of -1 means the date is not limited.
		return getStartingLayoutList(startingStep,-1f,minCount);
	}
	
	/** 获取布局列表
	 * @param startingStep 起始布局,如果==null或长度==0,则取第一步的布局列表.
	 * @param year 要搜索的时间年限(小数)(从当前时间算起若干年数据)，<=0表示不限
	 * @param minCount 总出现次数的最少次数,如果<=0,则不过滤总出现次数.
	 * @return 布局列表
	 */
	public Vector<StartingLayout> getStartingLayoutList(String startingStep, float year, int minCount) throws DBException {
		int i;
		Vector<StartingLayout> StartingLayoutList=new Vector<StartingLayout>();
		Hashtable<String,StartingLayout> ht = new Hashtable<String,StartingLayout>();
		long start=System.currentTimeMillis();
		// Converts fractional years to whole days; for example, 1.5 years gives 547 days.
		long days=(long)(year*365.2425);
		
		Database database=null;
		try
		{
			database=new Database();
			// 起始布局的长度
			int startingSteplength=startingStep==null ? 0 : startingStep.length();
			// 开始查询的布局长度
			int stepnumber=startingSteplength+2;
			String stepfield=new StringBuilder("left(Step,").append(stepnumber).append(")").toString();
			String c_stepfield=new StringBuilder("left(Step,").append(startingSteplength).append(")").toString();
			
			// The case-sensitive collation keeps 'DD' and 'dd' in separate groups. Rows must have
			// angle 4, Step1Color 1, a non-amateur event and a third character at or above 'a';
			// when a start is given, the start-length prefix must also match it in some
			// orientation.
			String sql=new StringBuilder()
				.append("select ")
				.append(stepfield).append(" collate Chinese_PRC_CS_AS")
				.append(",m.Result,count(*) ")
				.append( "from MatchStartingForm msf,Match m,GameDetailInfor dg,GameGeneralInfor gg " )
				.append( "where msf.angle=4 and m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID and msf.Step1Color=1 and ascii(substring(msf.Step,3,1))>=ascii('a') " )
				.append(year<=0 ? "" :  " and DateDiff(DD,m.HoldDate,getDate())<=" + days + " " )
				.append(startingSteplength==0 ? "" : " and (" + makeAllCharindexSQL(startingStep, c_stepfield) + ") " )
				.append( "group by ")
				.append( stepfield )
				.append( " collate Chinese_PRC_CS_AS,m.Result ")
				.toString();
			
			r_sql=sql;
			PreparedStatement ps=database.getPreparedStatement(sql);
			ResultSet rs = ps.executeQuery();

			// 把查询的布局归类到StartingLayoutList
			while(rs.next()){
				String s= rs.getString(1);
				int result = rs.getInt(2);
				int c = rs.getInt(3);
				
				// Skips null or empty prefixes and prefixes that do not begin with a letter before
				// normalization.
				if(s==null || s.length()==0 || !Character.isLetter(s.charAt(0))) continue;
				
				// 归化.
				s=normalStep(s);
				
				// 取最后一步
				String lastStep=s.substring(s.length()-2); 
					
				// 获取已经归类好的.
				StartingLayout sl = ht.get(lastStep);
				if(sl==null){
					sl=new StartingLayout(s);
					ht.put(lastStep,sl);
					StartingLayoutList.add(sl);
				}
				// Only results 1 and 2 are tallied; any other result code adds nothing to count.
				if(result==1){
					sl.setBlackVictory(c);
				}else if(result ==2){
					sl.setBlackDefeat(c);
				}
			}
			
			time1=System.currentTimeMillis()-start;
			
			// 按照布局出现次数排序
			Collections.sort(StartingLayoutList,new Comparator<StartingLayout>(){
				public int compare(StartingLayout ss1, StartingLayout ss2){
					if(ss1.count!=ss2.count) return ss2.count-ss1.count;
					return ss2.getStep().compareTo(ss1.getStep());
				}
			});
			
			if(StartingLayoutList.size()==0) return StartingLayoutList;
			
			// 去掉次数为1的布局
			int totalcount=0;
			// After sorting, count0 is the largest count; single-game layouts are dropped only
			// when the top layout has more than 1000 games.
			int count0=StartingLayoutList.get(0).getCount();
			// The index advances only when a layout is kept, because remove shifts later items
			// down; totalcount sums only the layouts that survive.
			for(i=0;i<StartingLayoutList.size();){
				StartingLayout sf=StartingLayoutList.get(i);
				// 过滤总出现次数少于minCount的布局
				if(minCount>0 && sf.count<minCount){
					StartingLayoutList.remove(i);
					continue;
				}
				if(sf.count==1 && count0>1000 ){
					StartingLayoutList.remove(i);
					continue;
				}
				String step=sf.getStep();
				int len=step.length();
				
				// 去掉长度不等于stepnumber的走法
				if( len!=stepnumber ){
					StartingLayoutList.remove(i);
					continue;
				}
				
				// 避免出现重复棋步
				if(len>=4){
					String lastStep=step.substring(len-2).toLowerCase();
					boolean removable = false;
					for( int j = 0; j <= len-4; j+=2) {
						String prevStep = step.substring(j,j+2).toLowerCase();
						if(lastStep.equals(prevStep)) {
							removable = true;
							break;
						}
					}
					if(removable){
						StartingLayoutList.remove(i);
						continue;
					}
				}
				
				i++;
				totalcount+=sf.count;
			}
			
			double f_totalcount=totalcount;
			// ratio is the share among the listed layouts and ratio_all the share among all games;
			// for example, 40 out of 200 listed gives a ratio of 0.2.
			double f_allcount=MatchDAO.getAllMatchCount();
			for(StartingLayout sf:StartingLayoutList){
				sf.setRatio(sf.getCount()/f_totalcount);
				sf.setRatioAll(sf.getCount()/f_allcount);
			}
			time2=System.currentTimeMillis()-start;
		}catch(Exception e){
			throw new DBException(e,"读取布局",r_sql);
		}finally{
			if(database!=null) database.close();
		}
		
		return StartingLayoutList;
	}
	
	/** 查询布局,这里没有作标准化.左上角字母不一定在最前面.
	 * @param startingStep 底层相关布局查询,不需要标准化
	 * @return 符合条件并进行赋值了的对象.
	 * @throws DBException
	 * @throws SQLException
	 */
	public static StartingLayout getStartingLayout(String startingStep) throws DBException, SQLException {
		// Year bounds of zero leave the date range open.
		return getStartingLayout(startingStep,0,0);
	}
	
	/** 查询布局,这里没有作标准化.左上角字母不一定在最前面.
	 * @param startingStep 底层相关布局查询,不需要标准化
	 * @param year1 要搜索的开始年(包括当年)，<=0表示不限
	 * @param year2 要搜索的结束年(包括当年)，<=0表示不限
	 * @return 符合条件并进行赋值了的对象.
	 * @throws DBException
	 * @throws SQLException
	 */
	public static StartingLayout getStartingLayout(String startingStep, int year1, int year2) throws DBException, SQLException {
		// The step is not normalized, but the eight-way charindex still matches every orientation;
		// only games with a past HoldDate are counted.
		StartingLayout sl = new StartingLayout(startingStep);
		
		Database database=null;
		try
		{
			database=new Database();
			int startingSteplength=startingStep.length();
			String stepfield=new StringBuilder("left(Step,").append(startingSteplength).append(")").toString();
			
			String sql=new StringBuilder()
				.append("select m.Result,count(*) from MatchStartingForm msf,Match m,GameDetailInfor dg,GameGeneralInfor gg ")
				.append("where msf.angle=4 and m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID and msf.Step1Color=1 and m.HoldDate is not null and m.HoldDate < getdate() ")
				.append(year1>0 ? "and Year(m.HoldDate)>=" + year1 + " " : "")
				.append(year2>0 ? "and Year(m.HoldDate)<=" + year2 + " " : "")
				.append("and (").append(makeAllCharindexSQL(startingStep, stepfield)).append(") ")
				.append("group by m.Result")
				.toString();
			
			PreparedStatement ps=database.getPreparedStatement(sql);
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				int result = rs.getInt(1);
				int c = rs.getInt(2);
				if(result==1){
					sl.setBlackVictory(c);
				}else if(result ==2){
					sl.setBlackDefeat(c);
				}
			}
			
			// Only ratio_all is set, dividing by all games; ratio stays 0 for this single-layout
			// query.
			double f_allcount=MatchDAO.getAllMatchCount();
			sl.setRatioAll(sl.getCount()/f_allcount);
		} finally{
			if(database!=null) database.close();
		}
		
		return sl;
	}
	
	/** 只按黑棋(大写)的棋步查询布局.
	 * @param startingStep 底层相关布局查询,不需要标准化
	 * @return 符合条件并进行赋值了的对象.
	 * @throws DBException
	 * @throws SQLException
	 */
	public static StartingLayout getBlackStartingLayout(String startingStep) throws DBException, SQLException {
		return getBlackStartingLayout(startingStep,0,0);
	}
	
	/** 只按黑棋(大写)的棋步查询布局.
	 * @param startingStep 底层相关布局查询,不需要标准化
	 * @param year1 要搜索的开始年(包括当年)，<=0表示不限
	 * @param year2 要搜索的结束年(包括当年)，<=0表示不限
	 * @return 符合条件并进行赋值了的对象.
	 * @throws DBException
	 * @throws SQLException
	 */
	public static StartingLayout getBlackStartingLayout(String startingStep, int year1, int year2) throws DBException, SQLException {
		// 如果小写的要转换为'_'
		StringBuilder sb=new StringBuilder();
		// Keeps uppercase moves and turns every other character into '_', so "DDpdQC" becomes
		// "DD__QC"; makecharindexSQL then skips the "__" pairs, yet they still count toward the
		// prefix length.
		for(int i=0;i<startingStep.length();i++){
			char ch=startingStep.charAt(i);
			if(Character.isUpperCase(ch))
				sb.append(ch);
			else
				sb.append("_");
		}
		startingStep=sb.toString();
		
		// Built from the masked step, so getStep and LastStep return the '_' form.
		StartingLayout sl = new StartingLayout(startingStep);
		
		Database database=null;
		try
		{
			database=new Database();
			int startingSteplength=startingStep.length();
			String stepfield=new StringBuilder("left(Step,").append(startingSteplength).append(")").toString();
			
			String sql=new StringBuilder()
				.append("select m.Result,count(*) from MatchStartingForm msf,Match m,GameDetailInfor dg,GameGeneralInfor gg ")
				.append("where msf.angle=4 and m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID and msf.Step1Color=1 and ascii(substring(msf.Step,3,1))>=ascii('a') and m.HoldDate is not null and m.HoldDate < getdate() ")
				.append(year1>0 ? "and Year(m.HoldDate)>=" + year1 + " " : "")
				.append(year2>0 ? "and Year(m.HoldDate)<=" + year2 + " " : "")
				.append("and (").append(makeAllCharindexSQL(startingStep, stepfield)).append(") ")
				.append("group by m.Result")
				.toString();
			
			// The SQL is kept on the result so callers can inspect it.
			sl.setSql(sql);
			PreparedStatement ps=database.getPreparedStatement(sql);
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				int result = rs.getInt(1);
				int c = rs.getInt(2);
				if(result==1){
					sl.setBlackVictory(c);
				}else if(result ==2){
					sl.setBlackDefeat(c);
				}
			}
			
			double f_allcount=MatchDAO.getAllMatchCount();
			sl.setRatioAll(sl.getCount()/f_allcount);
		} finally{
			if(database!=null) database.close();
		}
		
		return sl;
	}
	
	/** 刷新布局对应的局
	 * @param num 取前多少局原始资料
	 * @throws DBException 
	 * @throws SQLException 
	 */
	public static void  refreshMatchInformation(StartingLayout sl,int num) throws DBException, SQLException {
		Database database=null;
		try
		{
			// All three lookups share this one Database, which is closed at the end even if a
			// lookup fails.
			database=new Database();
			
			// Matches the layout in any orientation within a prefix as long as the layout itself.
			String inner0_sql=makeAllCharindexSQL(sl.getStep(),new StringBuilder("Left(msf.Step,").append(sl.getStep().length()).append(")").toString());
			
			// 最早的首批局  
			String condition=	 "m.ID in (select top " + num + " msf.MatchID ";
			condition+= "from MatchStartingForm msf, Match mt,GameDetailInfor dg,GameGeneralInfor gg ";
			condition+= "where msf.angle=4 and mt.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.Step1Color=1 and ascii(substring(msf.Step,3,1))>=ascii('a') ";
			condition+= "and msf.MatchID=mt.ID and (%1$s) and mt.HoldDate is not null and mt.HoldDate < getdate() ";
			condition+= "order by mt.HoldDate %2$s)";
			List<MatchBean> list = MatchDAO.getMatchListCore(database, String.format(condition,inner0_sql,""),"order by m.HoldDate");
			sl.setEarlistMatch(list);
			
			// 最后的末批局
			list = MatchDAO.getMatchListCore(database, String.format(condition,inner0_sql,"desc"),"order by m.HoldDate desc");
			sl.setLatestMatch(list);
			
			// 没有日期(或日期在将来)的局  
			condition=	 "m.ID in (select top " + num + " msf.MatchID ";
			condition+= "from MatchStartingForm msf, Match mt,GameDetailInfor dg,GameGeneralInfor gg ";
			condition+= "where msf.angle=4 and mt.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.Step1Color=1 and ascii(substring(msf.Step,3,1))>=ascii('a') and msf.MatchID=mt.ID and (%1$s) and (mt.HoldDate is null or mt.HoldDate > getdate()) ";
			condition+= "order by mt.HoldDate %2$s)";
			list = MatchDAO.getMatchListCore(database, String.format(condition,inner0_sql,""),"order by m.HoldDate");
			sl.setNullDateMatch(list);
			
		} finally{
			if(database!=null) database.close();
		}
	}

	/** 获取布局图标编码
	 */
	public static String getStepID(String Step) {
		// Prefixes each move with W when its first character is lowercase and B otherwise, then
		// lowercases the move; for example, "DDpd" gives "BddWpd".
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<Step.length();i++){
			char ch=Step.charAt(i);
			if(i%2==0)
				sb.append(Character.isLowerCase(ch)?"W":"B");
			sb.append(Character.toLowerCase(ch));
		}
		return sb.toString();
	}

	public static ImageMaker getImageMaker() {
		// init must run before getImageStream or getName, because it sets step from the "stp"
		// request parameter.
		return new ImageMaker(){
			String step;
			
			@Override
			public String getExtenstion() throws Exception {
				return "png";
			}
	
			@Override
			public BufferedImage getImage() throws Exception {
				return null;
			}

			@Override
			public InputStream getImageStream() throws Exception {
				// Renders the layout with a board length of 300, showing move numbers, and returns
				// the PNG bytes as a stream.
				PhotoChessMannual pcm = new PhotoChessMannual();
				pcm.setBoardLength(300);
				List<Gostep> glist = Gostep.fromStartingForm(step);
				pcm.setGoStepList(glist);
				pcm.setDisplayHandNumber(true);
				pcm.drawChessManual("png");
				byte[] b = pcm.getResultBytes();
				return new ByteArrayInputStream(b);
			}
			
			@Override
			public String getName() throws Exception {
				return StartingLayoutDAO.getStepID(step);
			}

			@Override
			public void init(ServletRequest request) throws Exception {
				step=request.getParameter("stp"); 
				
				Joseki.init(request);
			}
	
			@Override
			public void distroy() {

			}
		};
	}
}

/*
 * Holds one player's record: identity, rank, class, black and white game counts, editor and two
 * dates that can be set apart from the birthday. Most string getters pass text through
 * Tools.removeScriptCode, and several turn null into an empty string. The constructor and
 * setPlayerclass keep the class between 1 and getPlayerClassMaxID(). getDan feeds that class into
 * the static rank helpers, which rewrite rank text between digits and the Chinese numerals in
 * hanzinum. The nested Property class formats a named value as a number or a ratio.
 */
package com.brirorio.match;

import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Player {
	int ID;
	String Name;
	String Name2;
	int Sex;
	String Dan;
	Date BirthDay;
	String BirthPlace;
	String Nation;
	
	/**
	 * getDan reads this value to choose how the rank is written.
	 */
	int PlayerClass;
	
	int HitNumber;
	int CommentaryNumber;
	
	int EditorID;
	String EditorName;
	
	String Title;
	
	String FirstLetter;
	
	
	int BlackNumber;
	int WhiteNumber;
	int BlackVictoryNumber;
	int WhiteVictoryNumber;
	
	int Number1;
	int Number2;
	int Number3;
	int Number4;
	
	/**
	 * Paired with BirthDay by getYearOld1; date2 is paired the same way by getYearOld2.
	 */
	Date date1;
	Date date2;
	
	int Confirmed;
	
	int NationID;
	String NationName;
	
	int HasHeadPhoto;
	
	
	public Player(){
		
	}
	
	/**
	 * The hit and commentary counters and the head-photo flag start at zero whatever the arguments
	 * hold; the setters change them afterwards.
	 */
	public Player(int ID, String Name, String Name2, int Sex, String Dan, 
			java.sql.Date BirthDay, String BirthPlace, String Nation, 
			int BlackNumber, int WhiteNumber, 
			int PlayerClass, int HitNumber, int CommentaryNumber, 
			int EditorID, String EditorName, int Confirmed){
		// The constructor limits the class to 1 to getPlayerClassMaxID(), as setPlayerclass does.
		if( PlayerClass < 1 ) PlayerClass = 1;
		if( PlayerClass > getPlayerClassMaxID() ) PlayerClass = getPlayerClassMaxID();
		
		this.ID = ID;
		this.Name = Name;
		this.Name2 = Name2;
		this.Sex = Sex;
		this.Dan = Dan;
		this.BirthDay = BirthDay;
		this.BirthPlace = BirthPlace;
		this.Nation = Nation;
		this.BlackNumber = BlackNumber;
		this.WhiteNumber = WhiteNumber;
		
		this.PlayerClass = PlayerClass;
		
		this.HitNumber = 0;
		this.CommentaryNumber = 0;
		
		this.EditorID = EditorID;
		this.EditorName = EditorName;
		
		this.Confirmed = Confirmed;
		
		this.HasHeadPhoto = 0;
	}
	
	
	public void setID(int ID){
		this.ID = ID;
	}
	public void setName(String Name){
		this.Name = Name;
	}
	public void setName2(String Name2){
		this.Name2 = Name2;
	}
	public void setSex(int Sex){
		this.Sex = Sex;
	}
	public void setDan(String Dan){
		this.Dan = Dan;
	}
	public void setBirthDay(java.sql.Date BirthDay){
		this.BirthDay = BirthDay;
	}
	public void setBirthPlace(String BirthPlace){
		this.BirthPlace = BirthPlace;
	}
	public void setNation(String Nation){
		this.Nation = Nation;
	}
	public void setBlackNumber(int BlackNumber){
		this.BlackNumber = BlackNumber;
	}
	public void setWhiteNumber(int WhiteNumber){
		this.WhiteNumber = WhiteNumber;
	}
	
	public void setBlackVictoryNumber(int BlackVictoryNumber){
		this.BlackVictoryNumber = BlackVictoryNumber;
	}
	public void setWhiteVictoryNumber(int WhiteVictoryNumber){
		this.WhiteVictoryNumber = WhiteVictoryNumber;
	}
	
	public void setHitNumber(int HitNumber){
		this.HitNumber = HitNumber;
	}
	public void setCommentaryNumber(int CommentaryNumber){
		this.CommentaryNumber = CommentaryNumber;
	}
	
	public void setEditorID(int EditorID){
		this.EditorID = EditorID;
	}
	
	public void SetEditorName(String EditorName){
		this.EditorName = EditorName;
	}
	
	public void setConfirmed(int Confirmed){
		this.Confirmed = Confirmed;
	}
	
	public void setNationID(int ID){
		this.NationID = ID;
	}
	
	public void setNationName(String Name){
		this.NationName = Name;
	}
	public void setHasHeadPhoto(int HasHeadPhoto){
		this.HasHeadPhoto = HasHeadPhoto;
	}
	
	public void setNumber1(int Number1){
		this.Number1 = Number1;
	}
	public void setNumber2(int Number2){
		this.Number2 = Number2;
	}
	public void setNumber3(int Number3){
		this.Number3 = Number3;
	}
	public void setNumber4(int Number4){
		this.Number4 = Number4;
	}
	
	public void setTitle(String title){
		this.Title = title;
	}
	
	/**
	 * Clamps out-of-range input instead of rejecting it: 0 is stored as 1 and 9 is stored as 6.
	 */
	public void setPlayerclass( int PlayerClass ){
		if( PlayerClass < 1 ) PlayerClass = 1;
		if( PlayerClass > getPlayerClassMaxID() ) PlayerClass = getPlayerClassMaxID();
		
		this.PlayerClass = PlayerClass;
	}
	
	public int getID(){
		return ID;
	}
	public String getName(){
		return Tools.removeScriptCode( Name );
	}
	public String getName2(){
		return Tools.removeScriptCode(  (Name2==null)?"":Name2 );
	}
	public int getSex(){
		return Sex;
	}
	/**
	 * Only 1 gives the first label; any other value, 0 included, gives the second.
	 */
	public String getSexString(){
		return (Sex==1)?"男":"女";
	}
	/**
	 * The raw rank is cleaned and null becomes empty before the class-dependent rewrite, so
	 * getDanString never receives null from here.
	 */
	public String getDan(){
		String dan = Tools.removeScriptCode((Dan==null)?"":Dan);
		return getDanString( dan, this.PlayerClass );
	}
	public Date getBirthDay(){
		return BirthDay;
	}
	public String getBirthDayString(){
		return (BirthDay==null)?"":BirthDay.toString();
	}
	public String getBirthPlace(){
		return (BirthPlace==null)?"":BirthPlace.trim();
	}
	public String getNation(){
		return Tools.removeScriptCode((Nation==null)?"":Nation);
	}
	public int getBlackNumber(){
		return BlackNumber;
	}
	public int getWhiteNumber(){
		return WhiteNumber;
	}
	public int getBlackVictoryNumber(){
		return BlackVictoryNumber;
	}
	public int getWhiteVictoryNumber(){
		return WhiteVictoryNumber;
	}
	
	/**
	 * Both getTotalNumber and getTotalNumberString add the two counts without an overflow check.
	 */
	public int getTotalNumber(){
		return this.BlackNumber + this.WhiteNumber;
	}
	
	public int getPlayerclass(){
		return PlayerClass;
	}
	public int getHitNumber(){
		return this.HitNumber;
	}
	public int getCommentaryNumber(){
		return this.CommentaryNumber;
	}
	
	public int getConfirmed(){
		return Confirmed;
	}
	
	/**
	 * Only the value 1 counts as confirmed.
	 */
	public boolean isConfirmed(){
		if( Confirmed == 1 )
			return true;
		else
			return false;
	}
	
	public int getNumber1(){
		return this.Number1;
	}
	public int getNumber2(){
		return this.Number2;
	}
	public int getNumber3(){
		return this.Number3;
	}
	public int getNumber4(){
		return this.Number4;
	}
	
	public String getTitle(){
		return (Title==null)?"":Title;
	}
	
	public String getPlayerClassString(){
		return getPlayerClassString( PlayerClass );
	}
	/**
	 * A value outside 1 to 6 falls back to index 0 instead of throwing, so the label array is
	 * indexed directly by the class id.
	 */
	public static String getPlayerClassString(int pc ){
		int playerclass  = pc;
		if( playerclass < 1 || playerclass > getPlayerClassMaxID() ) playerclass = 0;
		
		String []classNames = {"全部","职业棋手", "业余棋手","棋友","NBP","棋手组合","围棋前人"};
		return classNames[playerclass];
	}
	
	public static int getPlayerClassMaxID(){
		return 6;
	}
	
	
	public static int getProPlayerClass(){ //职业
		return 1;
	}
	public static int getAmateurPlayerClass(){ //业余
		return 2;
	}
	public static int getEnthusiastPlayerClass(){ //棋友
		return 3;
	}
	public static int getNBPlayerClass(){ //NBP
		return 4;
	}
	public static int getCombinationPlayerClass(){ //棋手组合
		return 5;
	}
	public static int getForePlayerClass(){
		return 6;
	}
	
	public static class PlayerClass{
		int ID;
		String Name;
		
		public PlayerClass( int id, String name ){
			this.ID = id;
			this.Name = name;
		}
		public int getID(){
			return this.ID;
		}
		public String getName(){
			return this.Name;
		}
	}
	
	/**
	 * Builds the list from id 1 upward, so the index 0 label never appears in it.
	 */
	public static List<PlayerClass> getPlayerClassList(){
		List<PlayerClass> list = new ArrayList<PlayerClass>();
		for( int playerclass=1; playerclass <= getPlayerClassMaxID(); playerclass++ ){
			list.add( new PlayerClass( playerclass, getPlayerClassString( playerclass ) ) );
		}
		return list;
	}
	
	//返回对局情况
	public String getBlackNumberString(){
		// Left-aligns the count in at least three characters, e.g. 7 becomes "7  ", so columns
		// line up.
		return String.format("%1$-3d", BlackNumber);
	}
	public String getWhiteNumberString(){
		return String.format("%1$-3d", WhiteNumber);
	}
	public String getTotalNumberString(){
		return String.format("%1$-3d", this.BlackNumber+this.WhiteNumber);
	}
	
	public int getEditorID(){
		return this.EditorID;
	}
	
	public String getEditorName(){
		return Tools.removeScriptCode( this.EditorName );
	}
	
	public int getNationID(){
		return this.NationID;
	}
	
	public String getNationName(){
		return Tools.removeScriptCode( this.NationName );
	}
	
	public int getHasHeadPhoto(){
		return this.HasHeadPhoto;
	}
	public boolean hasHeadPhoto(){
		if( this.HasHeadPhoto == 1 )
			return true;
		else
			return false;
	}
	
	

	public String getFirstLetter() {
		return FirstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		FirstLetter = firstLetter;
	}

	
	

	public Date getDate1() {
		return date1;
	}
	
	public String getDate1String() {
		// %tF prints the date as year-month-day; a null date gives an empty string.
		return (date1 == null)?"":(String.format("%1$tF", date1));
	}
	
	public void setDate1(Date date1) {
		this.date1 = date1;
	}

	public Date getDate2() {
		return date2;
	}
	
	public String getDate2String() {
		return (date2 == null)?"":(String.format("%1$tF", date2));
	}

	public void setDate2(Date date2) {
		this.date2 = date2;
	}
	
	/**
	 * Returns the difference of the calendar years only, ignoring month and day, or -1 when either
	 * date is missing.
	 */
	public int getYearOld1() {
		if( date1 == null || this.BirthDay == null ) return -1;
		return date1.getYear() - this.BirthDay.getYear();
	}
	public int getYearOld2() {
		if( date2 == null || this.BirthDay == null ) return -1;
		return date2.getYear() - this.BirthDay.getYear();
	}

	
	/**
	 * Character i stands for the number i+1, so the first character stands for 1 and the last for
	 * 10.
	 */
	static String hanzinum = "初二三四五六七八九十";
	/**
	 * Removes every "d" and "p", then reads what remains as a number, e.g. "9p" becomes "9" and
	 * then "九段".
	 */
	public static String getDanString(String dan){
		String dan1 = dan.replace("d", "");
		dan1 = dan1.replace("p", "");
		
		// An empty or blank rank returns "" before parsing is tried.
		if( dan1.trim().equals("")) return "";
		try{
			int intdan=Integer.parseInt(dan1);
			// A number outside 1 to 10, such as 0 or 11, makes substring throw; the exception is
			// logged and the text checks below run.
			return hanzinum.substring(intdan-1, intdan)+"段";
		}catch(Exception e){ExceptionLog.log(e);}
		
		// Handles ranks already written as one of the numerals, e.g. "三" becomes "三段"; anything
		// else comes back unchanged.
		if( hanzinum.indexOf(dan) >= 0 )
			return dan+"段";
		
		return dan;
	}
	
	/**
	 * Class 1 gets Chinese numerals, classes 2 and 3 get digits, and other classes keep the text
	 * as given. E.g. "业余五段" with class 2 becomes "业余5段" and then "5段".
	 */
	public static String getDanString(String dan, int playerclass){
		if( playerclass == 1 ){//返回汉字段位
			dan = hanziDanString( dan );
		}else if ( playerclass == 2 || playerclass == 3 ){//改汉字段为数字段位
			dan = numDanString( dan );
		}
		
		dan = dan.replace("业余", "");
		return dan;
	}
	
	/**
	 * Replaces each numeral with its position plus one, e.g. "七段" becomes "7段".
	 */
	public static String numDanString( String dan ){
		for( int i=0; i<hanzinum.length(); i++ )
			dan = dan.replaceAll(hanzinum.substring(i, i+1), String.valueOf(i+1));
		
		// This character is missing from hanzinum, so it is mapped to "1" separately.
		dan = dan.replaceAll("一", "1");
		return dan;
	}
	
	/**
	 * Replaces each digit with the numeral at its position, e.g. "9段" becomes "九段".
	 */
	public static String hanziDanString( String dan ){
		for( int i=0; i<hanzinum.length(); i++ )
			dan = dan.replace( String.valueOf(i+1), hanzinum.substring(i, i+1));
		return dan;
	}
	
	/**
	 * The value is always stored as a double; type records which constructor was used and decides
	 * the formatting.
	 */
	public static class Property{
		public static final int IntegerType = 1;
		public static final int FloatType = 2;
		
		String name;
		double number;
		int type;
		
		public Property( String name, int number) {
			this.name = name;
			this.number = number;
			type = IntegerType;
		}
		public Property( String name, double number ) {
			this.name = name;
			this.number = number;
			type = FloatType;
		}
		
		public String getName(){
			return this.name;
		}
		
		public int getIntNumber(){
			return (int)this.number;
		}
		
		public double getFloatNumber(){
			return this.number;
		}
		
		/**
		 * Integer values print truncated; float values print with two decimals and the padding
		 * trimmed, e.g. 3.14159 gives "3.14".
		 */
		public String getStringNumber(){
			if( type == IntegerType ){
				return ((int)this.number) + "";
				
			}else{
				return String.format("%1$10.2f", this.number).trim();
			}
		}
		
		/**
		 * Integer values are taken as percentages already, e.g. 45 gives "45%". Float values are
		 * taken as fractions and multiplied by 100, e.g. 0.456 gives " 46%". Any negative value
		 * gives NA.
		 */
		public String getStringRatio(){
			if( type == IntegerType ){
				return (number<0)?"NA":((int)number)+"%";
				
			}else{
				// The float NA is padded with two spaces to match the three-character percentage
				// width.
				return (number<0)?"  NA":(String.format("%1$3.0f", number*100)+"%");
			}
		}
		
	}
	
}

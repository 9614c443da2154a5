/*
 * Holds one player's game totals as black and white, derives win percentages once in the
 * constructor, and carries ranking positions and opponent and event lists that callers fill in
 * afterwards through setters. The constructor is the only place the ratio fields are computed, so
 * later calls to the count setters leave VictoryRatio, VictoryRatio_MID, BlackVictoryRatio,
 * WhiteVictoryRatio and CountRatio unchanged. The format helpers turn a ratio into display text
 * and print "-" for the NaN values that appear when a player has no games of a colour.
 */
package com.brirorio.statistics;

import java.util.ArrayList;
import java.util.List;

public class IntegratePlayerStatisticsData
{
	/**
	 * Arguments are, in order: id, name, sex, nation id and name, black and white game counts,
	 * black and white wins, black and white _MID wins, and the hit number. All ratios it derives
	 * are percentages on a 0 to 100 scale.
	 */
	public IntegratePlayerStatisticsData(int id, String nm, int sx, int nId, String nName, int c1,int c2,int v11,int v12, int vb1, int vb2,int hit)
	{
		ID = id;
		Name = nm;
		Sex = sx;
		NationID = nId;
		NationName = nName;
		BlackCount = c1;
		WhiteCount = c2;
		BlackVictoryCount = v11;
		WhiteVictoryCount = v12;
		BlackVictoryCount_MID = vb1;
		WhiteVictoryCount_MID = vb2;
		Hitnumber = hit;
		// With no games at all this double division is 0.0/0 and yields NaN rather than throwing;
		// 6 wins in 10 games gives 60.0.
		VictoryRatio = 100d*(BlackVictoryCount+WhiteVictoryCount)/(BlackCount+WhiteCount);
		// The _MID ratio still divides by all games, not by a separate _MID game count, so 2 _MID
		// wins in 10 games gives 20.0.
		VictoryRatio_MID = 100d*(BlackVictoryCount_MID+WhiteVictoryCount_MID)/(BlackCount+WhiteCount);
		// The guard makes a colour's ratio NaN when the player never held that colour; 3 wins in 4
		// black games gives 75.0.
		BlackVictoryRatio = BlackCount==0 ? Double.NaN : 100d*BlackVictoryCount/BlackCount;
		WhiteVictoryRatio = WhiteCount==0 ? Double.NaN : 100d*WhiteVictoryCount/WhiteCount;
		// Scales the win count by the win percentage, so 6 wins at 60.0 gives 3.6. It must run
		// after VictoryRatio is set above, and it is NaN when the player has no games.
		CountRatio = getVictoryCount() * getVictoryRatio()/100d;
	}
	public double getVictoryRatio()
	{
		return VictoryRatio;
	}
	
	public double getVictoryRatio_MID()
	{
		return VictoryRatio_MID;
	}
	
	public double getBlackVictoryRatio() 
	{
		return BlackVictoryRatio;
	}
	
	public double getWhiteVictoryRatio() 
	{
		return WhiteVictoryRatio;
	}
	
	public double getCountRatio()
	{
		return CountRatio;
	}
	
	int ID;
	String Name;
	int Sex;
	int NationID; //国家ID
	String NationName;
	
	int BlackCount;
	int WhiteCount;
	int BlackVictoryCount;	//执黑赢数量
	int WhiteVictoryCount;	//执白赢数量
	int BlackVictoryCount_MID;	//执黑大赛赢数量
	int WhiteVictoryCount_MID;	//执白大赛赢数量
	int Hitnumber;

	/**
	 * The constructor never sets this, so it stays 0.0 until setHitRatio is called.
	 */
	double HitRatio;
	
	public int getID()
	{
		return ID;
	}
	public void setID(int iD) 
	{
		ID = iD;
	}
	public String getName() 
	{
		return Name;
	}
	public void setName(String name) 
	{
		Name = name;
	}
	public int getSex() 
	{
		return Sex;
	}
	public void setSex(int sex) 
	{
		Sex = sex;
	}
	public int getNationID() 
	{
		return NationID;
	}
	public void setNationID(int nationID) 
	{
		NationID = nationID;
	}
	public String getNationName()
	{
		return NationName;
	}
	public void setNationName(String nationName) 
	{
		NationName = nationName;
	}
	public int getBlackCount()
	{
		return BlackCount;
	}
	public void setBlackCount(int blackCount)
	{
		BlackCount = blackCount;
	}
	public int getWhiteCount()
	{
		return WhiteCount;
	}
	public void setWhiteCount(int whiteCount)
	{
		WhiteCount = whiteCount;
	}
	public int getBlackVictoryCount() 
	{
		return BlackVictoryCount;
	}
	public void setBlackVictoryCount(int blackVictoryCount)
	{
		BlackVictoryCount = blackVictoryCount;
	}
	public int getWhiteVictoryCount() 
	{
		return WhiteVictoryCount;
	}
	public void setWhiteVictoryCount(int whiteVictoryCount)
	{
		WhiteVictoryCount = whiteVictoryCount;
	}
	public int getBlackVictoryCount_MID() 
	{
		return BlackVictoryCount_MID;
	}
	public void setBlackVictoryCount_MID(int blackVictoryCount_MID)
	{
		BlackVictoryCount_MID = blackVictoryCount_MID;
	}
	public int getWhiteVictoryCount_MID() 
	{
		return WhiteVictoryCount_MID;
	}
	public void setWhiteVictoryCount_MID(int whiteVictoryCount_MID)
	{
		WhiteVictoryCount_MID = whiteVictoryCount_MID;
	}
	public int getHitnumber() 
	{
		return Hitnumber;
	}
	public void setHitnumber(int hitnumber) 
	{
		Hitnumber = hitnumber;
	}
	public List<AdversaryPlayer> getAdversaryPlayerList() 
	{
		return AdversaryPlayerList;
	}
	public List<AccedingGame> getAccedingGameList()
	{
		return AccedingGameList;
	}
	/**
	 * Summed from the current counts on each call, unlike the stored ratios, so it does reflect
	 * setter changes.
	 */
	public int getCount()
	{
		return BlackCount + WhiteCount;
	}
	public int getVictoryCount()
	{
		return BlackVictoryCount + WhiteVictoryCount;
	}
	public int getVictory_MID()
	{
		return BlackVictoryCount_MID + WhiteVictoryCount_MID;
	}
	
	public double getHitRatio()
	{
		return HitRatio;
	}
	public void setHitRatio(double hitRatio)
	{
		HitRatio = hitRatio;
	}
	
	public static class AdversaryPlayer
	{
		int ID;
		String Name;
		int Count;
	}
	
	public static class AccedingGame
	{
		int ID;
		String Name;
		int Count;
	}
	
	/**
	 * Both start as empty mutable lists; the setters further down replace the list object rather
	 * than adding entries to it.
	 */
	List<AdversaryPlayer> AdversaryPlayerList = new ArrayList<AdversaryPlayer>();
	List<AccedingGame> AccedingGameList = new ArrayList<AccedingGame>();
	
	double VictoryRatio;
	double VictoryRatio_MID;
	double BlackVictoryRatio;
	double WhiteVictoryRatio;
	double CountRatio;
	
	/**
	 * These rank positions start at 0, whereas the ratio rank fields start at -1, so code that
	 * checks for an unassigned rank must test the matching default.
	 */
	int CountOrder;
	int VictoryOrder;
	int BlackCountOrder;
	int BlackVictoryCountOrder;
	int WhiteCountOrder;
	int WhiteVictoryCountOrder;
	int VictoryCountOrder_MID;
	
	int VictoryRatioOrder_MID = -1;  //用于胜率排名
	
	public int getCountOrder() 
	{
		return CountOrder;
	}
	public void setCountOrder(int countOrder)
	{
		CountOrder = countOrder;
	}
	public int getVictoryOrder()
	{
		return VictoryOrder;
	}
	public void setVictoryOrder(int victoryOrder) 
	{
		VictoryOrder = victoryOrder;
	}
	public int getBlackCountOrder()
	{
		return BlackCountOrder;
	}
	public void setBlackCountOrder(int blackCountOrder) 
	{
		BlackCountOrder = blackCountOrder;
	}
	public int getBlackVictoryCountOrder() 
	{
		return BlackVictoryCountOrder;
	}
	public void setBlackVictoryCountOrder(int blackVictoryCountOrder)
	{
		BlackVictoryCountOrder = blackVictoryCountOrder;
	}
	public int getWhiteCountOrder()
	{
		return WhiteCountOrder;
	}
	public void setWhiteCountOrder(int whiteCountOrder)
	{
		WhiteCountOrder = whiteCountOrder;
	}
	public int getWhiteVictoryCountOrder() 
	{
		return WhiteVictoryCountOrder;
	}
	public void setWhiteVictoryCountOrder(int whiteVictoryCountOrder) 
	{
		WhiteVictoryCountOrder = whiteVictoryCountOrder;
	}	
	public int getVictoryCountOrder_MID() 
	{
		return VictoryCountOrder_MID;
	}	
	public void setVictoryCountOrder_MID(int victoryCountOrder_MID)
	{
		VictoryCountOrder_MID = victoryCountOrder_MID;
	}
	public int getVictoryRatioOrder_MID() 
	{
		return VictoryRatioOrder_MID;
	}
	public void setVictoryRatioOrder_MID(int victoryRatioOrder_MID) 
	{
		VictoryRatioOrder_MID = victoryRatioOrder_MID;
	}
	public int getHitNumberOrder()
	{
		return HitNumberOrder;
	}
	public void setHitNumberOrder(int hitNumberOrde) 
	{
		HitNumberOrder = hitNumberOrde;
	}
	
	/**
	 * NaN becomes "-"; any other value keeps one decimal, so 3.6 prints "3.6".
	 */
	public String format(double lf)
	{
		if (Double.valueOf(lf).isNaN())
			return "-";
		return String.format("%1$.1f", lf);
	}
	/**
	 * Values of 10 or more drop the decimal and smaller ones keep one, so 60.0 prints "60%" and
	 * 8.33 prints "8.3%"; NaN prints "-" with no sign.
	 */
	public String percentformat(double lf)
	{
		String s;
		if (Double.valueOf(lf).isNaN())
			s = "-";
		else if (lf >= 10d)
			s = String.format("%1$.0f", lf) + "%";
		else 
			s = String.format("%1$.1f", lf) + "%";
		return s;
	}
	
	/**
	 * Uses the same rounding rule as percentformat but appends the per-mille sign, so 12.4 prints
	 * "12‰".
	 */
	public String thousandthformat(double lf)
	{
		String s;
		if (Double.valueOf(lf).isNaN())
			s = "-";
		else if (lf >= 10d)
			s = String.format("%1$.0f", lf) + "\u2030";
		else 
			s = String.format("%1$.1f", lf) + "\u2030";
		return s;
	}
	
	int HitNumberOrder;
	
	/**
	 * -1 marks a ratio rank that no caller has assigned yet.
	 */
	int VictoryRatioOrder = -1;
	int BlackVictoryRatioOrder = -1;
	int WhiteVictoryRatioOrder = -1; 
	public int getVictoryRatioOrder()
	{
		return VictoryRatioOrder;
	}
	public void setVictoryRatioOrder(int victoryRatioOrder) 
	{
		VictoryRatioOrder = victoryRatioOrder;
	}
	public int getBlackVictoryRatioOrder()
	{
		return BlackVictoryRatioOrder;
	}
	public void setBlackVictoryRatioOrder(int blackVictoryRatioOrder) 
	{
		BlackVictoryRatioOrder = blackVictoryRatioOrder;
	}
	public int getWhiteVictoryRatioOrder()
	{
		return WhiteVictoryRatioOrder;
	}
	public void setWhiteVictoryRatioOrder(int whiteVictoryRatioOrder) 
	{
		WhiteVictoryRatioOrder = whiteVictoryRatioOrder;
	}
	public void setAdversaryPlayerList(List<AdversaryPlayer> adversaryPlayerList) 
	{
		AdversaryPlayerList = adversaryPlayerList;
	}
	public void setAccedingGameList(List<AccedingGame> accedingGameList) 
	{
		AccedingGameList = accedingGameList;
	}
	
	int CountRatioOrder;
	public int getCountRatioOrder() 
	{
		return CountRatioOrder;
	}
	public void setCountRatioOrder(int countRatioOrder) 
	{
		CountRatioOrder = countRatioOrder;
	}

}

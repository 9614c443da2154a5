/*
 * Static data-access helpers for Organization rows, all routed through one shared EntityDAO built
 * from Organization's descriptor. Save and update pass the same ordered field values, and update
 * appends the row id after MatchID. The shorter save overload fills hold date, place and match id
 * with null, null and -1. Lookups build where-clauses on UpLevelID: getOrganizationRoot matches
 * -1, getOrganizationRoot2 matches -2, and other values select the rows under a given parent. Two
 * lookups catch DBException, print it and return null instead of throwing.
 */
package com.brirorio.match.organization;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.database.DBException;

import java.util.Date;
import java.util.List;

public class OrganizationDAO {
	/**
	 * Single shared instance used by every static method in this class.
	 */
	public final static EntityDAO<Organization> dao = new EntityDAO<Organization>(Organization.getDescriptor());
	/**
	 * Inserts a new row, passing the field values in this fixed order.
	 */
	public static void saveOrganization(int GameDetailID,
			int UplevelID, 
			int Player1ID, 
			int Player2ID,
			String Player1Dan,
			String Player2Dan,
			int BlackSide,
			int Result,
			float ResultNumber,
			int HandNumber,
	    	   Date HoldDate,
			String HoldPlace,
	              int MatchID
			) throws DBException {		
		 dao.saveEntity(1, 
				 GameDetailID, 
				 UplevelID, 
				 Player1ID, 
				 Player2ID, 
				 Player1Dan, 
				 Player2Dan, 
				 BlackSide, 
				 Result, 
				 ResultNumber, 
				 HandNumber, 
				 HoldDate, 
				 HoldPlace,
				  MatchID);
	}
	
	public static void saveOrganization(int GameDetailID,
			int UpLevelID, 
			int Player1ID, 
			int Player2ID,
			String Player1Dan,
			String Player2Dan,
			int BlackSide,
			int Result,
			float ResultNumber,
			int HandNumber  )throws DBException {
		// Delegates with a null hold date, a null hold place and MatchID -1.
		saveOrganization(
				 GameDetailID,
				 UpLevelID, 
				 Player1ID, 
				 Player2ID,
				 Player1Dan,
				 Player2Dan,
				 BlackSide,
				 Result,
				 ResultNumber,
				 HandNumber,
		            null, 
		            null,
		            -1);
	}
	public static void updateOrganization(int id,int GameDetailID,
			int UplevelID, 
			int Player1ID, 
			int Player2ID,
			String Player1Dan,
			String Player2Dan,
			int BlackSide,
			int Result,
			float ResultNumber,
			int HandNumber,
	    	   Date HoldDate,
			String HoldPlace ,
	              int MatchID
			) throws DBException{
		 // The field order is the same as in saveOrganization, with the row id passed last.
		 dao.updateEntity(1, 
				 GameDetailID, 
				 UplevelID, 
				 Player1ID, 
				 Player2ID, 
				 Player1Dan, 
				 Player2Dan, 
				 BlackSide, 
				 Result, 
				 ResultNumber, 
				 HandNumber, 
				 HoldDate, 
				 HoldPlace , 
				 MatchID,
				 id);
	}
	public static Organization getOrganization(int id) throws DBException{
		return dao.getEntity( id);
	}
	public static Organization getOrganizationRoot(int gamedetailID) throws DBException{
		// The root row of a game detail is the row with that GameDetailID whose UpLevelID is -1.
		return dao.getEntity( "g.GameDetailID="+gamedetailID+" and g.UpLevelID=-1");		
		
	}
	
	public static Organization getOrganizationRoot2(int gamedetailID) throws DBException{
		return dao.getEntity( "g.GameDetailID="+gamedetailID+" and g.UpLevelID=-2");		
		
	}
	/**
	 * The player can sit in either slot. A DBException is printed and turned into null, so callers
	 * must handle a null result.
	 */
	public static Organization getChildOrganizationByPlayer(int uplevelid, int playerid) {
		try {
			return dao.getEntity( "g.UpLevelID="+uplevelid+" and (player1id="+playerid+" or player2id="+playerid+")");
			
		} catch (DBException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<Organization> getOrganizationChildList(int uplevelid) {		
		   try {
			// Selects every row directly under the given parent, with a null second argument.
			// Errors yield null, not an empty list.
			return  dao.getEntityList("g.UpLevelID="+uplevelid, null )  ;
		} catch (DBException e) {
			e.printStackTrace();
		}	   
		 return null;
	}
	
	public static List <Organization> getOrganizationList()throws DBException {
		  return dao.getEntityList(  );		
	}
	/**
	 * The argument is inserted as text into an IN clause, so it may hold a comma-separated list.
	 * For example, "3,7" counts rows whose upLevelID is 3 or 7.
	 */
	public static int getTotalChildCount(String uplevelid) throws DBException {
		return dao.getEntityCount0("upLevelID in ("+uplevelid+")");
	}
}

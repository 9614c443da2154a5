/*
 * Ranks the ages of players at match time through a single EntityDAO built on
 * PlayerMatch.descriptor. getCondition turns a type code into an extra SQL filter. Each list
 * method pairs that filter with ascending or descending day difference and passes num through as
 * the row limit. The distinct variants go through getDistinctEntityList, and the count uses the
 * same filter.
 */
package com.brirorio.statistics;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.database.DBException;

import java.util.List;

public class PlayerMatchDAO {
	public final static EntityDAO<PlayerMatch> dao = new EntityDAO<PlayerMatch> (PlayerMatch.descriptor);
	/**
	 * Result 1 is paired with the black player id and Result 2 with the white one, so types 1 and
	 * 2 keep rows where p won. Type 1 also requires m.final=1; any other type keeps every game p
	 * played.
	 */
	static String getCondition(int type) {
		String condition = null;
		if (type == 2) {
			condition = "(p.ID = m.BlackPlayerID and m.Result=1 or p.ID=WhitePlayerID and m.Result=2)";
		} else if (type == 1) {
			condition = "(p.ID = m.BlackPlayerID and m.Result=1 or p.ID=WhitePlayerID and m.Result=2) and m.final=1";
		} else {
			condition = "(p.ID = m.BlackPlayerID or p.ID=WhitePlayerID)";
		}
		return condition;
	}
	public static List<PlayerMatch> getMaxAgePlayerList(int type, int num) throws DBException {
		return dao.getEntityList(getCondition(type), "DATEDIFF(DD, p.BirthDay, m.HoldDate) desc", num);
	}
	public static List<PlayerMatch> getMinAgePlayerList(int type, int num) throws DBException {
		return dao.getEntityList(getCondition(type), "DATEDIFF(DD, p.BirthDay, m.HoldDate)", num);
	}
	public static List<PlayerMatch> getDistinctMaxAgePlayerList(int type, int num) throws DBException {
		return dao.getDistinctEntityList(getCondition(type), "DATEDIFF(DD, p.BirthDay, m.HoldDate) desc", num);
	}
	public static List<PlayerMatch> getDistinctMinAgePlayerList(int type, int num) throws DBException {
		return dao.getDistinctEntityList(getCondition(type), "DATEDIFF(DD, p.BirthDay, m.HoldDate)", num);
	}
	public static int getAgePlayerCount(int type) throws DBException {
		return dao.getEntityCount(getCondition(type));
	}
	/**
	 * Switches the DAO to a local connection before running the type 1 count.
	 */
	public static void main(String argv[]) throws DBException {
		dao.setLocalConnect(true);
		System.out.println("Count=" + getAgePlayerCount(1));
	}
}

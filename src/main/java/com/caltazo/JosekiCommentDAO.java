/*
 * Static entry points that read and write JosekiComment rows through one shared EntityDAO,
 * choosing the descriptor's insert and update variants by number.
 */
package com.caltazo;

import com.brirorio.chessmanual.Gostep.Letter;
import com.brirorio.common.dao.EntityDAO;
import com.brirorio.database.DBException;

import java.util.ArrayList;
import java.util.List;

public class JosekiCommentDAO {
	
	public static EntityDAO<JosekiComment> dao = new EntityDAO<JosekiComment>(JosekiComment.getEntityDescriptor());
	
	public static void addJosekiComment(String step,String comment,String letterlist) throws DBException
	{
		// Creator ID 0 is recorded when no user is given, as in the background import.
		dao.saveEntity(1, step,comment,letterlist,0);
	}
	
	public static void addJosekiComment(String step,String comment,String letterlist,int CreatorID) throws DBException
	{
		dao.saveEntity(1, step,comment,letterlist,CreatorID);
	}
	
	public static int updateJosekiComment(int ID,String comment,String letterlist,int EditorID) throws DBException
	{
		// Variant 1 updates by ID, which is passed last to fill the WHERE placeholder.
		return dao.updateEntity(1,comment,letterlist,EditorID,ID);
	}
	
	public static int updateJosekiComment(String step,String comment,String letterlist,int EditorID) throws DBException
	{
		// Variant 2 updates every row whose Step equals this string.
		return dao.updateEntity(2,comment,letterlist,EditorID,step);
	}
	
	public static JosekiComment getJosekiComment(String step) throws DBException
	{
		// the step goes into a where clause, so strip SQL keywords and escape quotes
		step=step.replaceAll("( = )|( and )|( like )|( or )","").replace("'","''");
		return dao.getEntity("jc.step='"+step+"'");
	}
	
	public static List<Letter> getLetterList(String step) throws DBException
	{
		step=step.replaceAll("( = )|( and )|( like )|( or )","").replace("'","''");
		JosekiComment jc= dao.getEntity("jc.step='"+step+"'");
		// With no matching row an empty list is returned; otherwise the stored letter string is
		// parsed.
		if(jc==null)
			return new ArrayList<Letter>();
		return Letter.fromString(jc.getLetterList());
	}
	
	public static void main(String[] argv)
	{
		// The sample prints as ca=bk'fg'k'jk' once the keywords with their surrounding spaces are
		// removed.
		String step="ca=b and k like 'fg' or k like 'jk'";
		System.out.println(step.replaceAll("( and )|( like )|( or )", ""));
	}
	
}

/*
 * Static data-access methods for the TSUMEGO table, plus one lookup in USERS. Each method opens
 * its own Database, runs a single statement, copies the result into a TsumegoBean, list, byte
 * array or string, and closes the Database in its finally block. addTsumego stores two binary
 * streams, and getDisplayPhoto reads one back by column name. The page methods move between
 * neighbouring rows by ID, in the same newest-first order the title lists use. Apart from
 * addTsumego, which rethrows, the methods print DBException and SQLException and return whatever
 * they had built so far.
 */
package com.brirorio.tsumego;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.MyZipInputStream;
import com.brirorio.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TsumegoDAO {
	
	
	public static void addTsumego(String title,
                                  String content, Date publishtime, String userid,
                                  String description, String name0, InputStream byteInputStream0,
                                  int length0, String name1, InputStream byteInputStream1,
                                  int length1) throws DBException, SQLException, IOException {

		Database database = null;

		// Whether a file counts as already compressed is decided by Tools.isCompressFile from the
		// file name alone; the stream content is not inspected here.
		boolean isZip0 = Tools.isCompressFile(name0);
		boolean isZip1 = Tools.isCompressFile(name1);

		// files larger than 1 KB that are not already compressed get gzipped before storing
		boolean toBeZip0 = (!isZip0) && (length0 > (1 << 10));
		// 1 << 10 is 1024 and the test is strict, so a 1024-byte plain file is stored as is while
		// a 1025-byte one is gzipped.
		boolean toBeZip1 = (!isZip1) && (length1 > (1 << 10));

		InputStream inputStream0 = byteInputStream0;
        InputStream inputStream1 = byteInputStream1;
		int inputStreamLength0 = length0;
        int inputStreamLength1 = length1;

		// Both the stream and its length are replaced, because setBinaryStream below must be given
		// the length of the compressed bytes, not of the original upload. The gzip step runs
		// before the try block, so its IOException reaches the caller without being printed.
		if (toBeZip0) {
			MyZipInputStream zipInputStream0 = Tools.getGZIPInputStream(byteInputStream0);
			inputStream0 = zipInputStream0.getInputStream();

			inputStreamLength0 = zipInputStream0.getLength();
		}

        if (toBeZip1) {
            MyZipInputStream zipInputStream1 = Tools.getGZIPInputStream(byteInputStream1);
            inputStream1 = zipInputStream1.getInputStream();

            inputStreamLength1 = zipInputStream1.getLength();
        }

		String sql = "INSERT INTO TSUMEGO(TITLE,DESCRIPTION,TPHOTO,RESULT,RPHOTO,UPLOAD_ID,UPLOAD_TIME) "
                   + "VALUES(?,?,?,?,?,?,?)";

		try {
			database = new Database();
			PreparedStatement ps = null;

			// With auto-commit on, execute() persists the row without an explicit commit before
			// close.
			database.setAutoCommit(true);
			ps = database.getPreparedStatement(sql);

			// Parameters follow the VALUES order: content goes into DESCRIPTION and description
			// into RESULT, while the first stream fills TPHOTO and the second fills RPHOTO.
			ps.setString(1, title);
			ps.setString(2, content);
			ps.setBinaryStream(3, inputStream0, inputStreamLength0);
            ps.setString(4, description);
			ps.setBinaryStream(5, inputStream1, inputStreamLength1);
			ps.setString(6, userid);
			ps.setDate(7, publishtime);

			ps.execute();
			ps.close();
		} catch (DBException e) {
			e.printStackTrace();
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			database.close();
		}
	}
	
	
	
     /**
      * Returns one binary column of the row whose id matches, for example TPHOTO or RPHOTO as
      * written by addTsumego, with the bytes exactly as stored, gzipped or not. The result is null
      * when the column name is rejected or any exception occurs, and an empty array when no row
      * matches.
      */
     public static byte[] getDisplayPhoto(String photoType, String photoId) throws DBException, SQLException {

         Database database = null;
         String SqlPhoto = "SELECT " + photoType + " from TSUMEGO where id = ?";
         byte buf[] = null;
         try{
               database = new Database();
               // the column name cannot be bound as a parameter, so only plain identifiers are accepted
               if (photoType == null || !photoType.matches("\\w+")) {
                    return buf;
               }
               PreparedStatement ps = database.getPreparedStatement(SqlPhoto);
               ps.setString(1, photoId);
               ResultSet rSet = ps.executeQuery();
               if(rSet.next()) {
                    // getBytes yields null when the column holds SQL NULL, so a caller can still
                    // receive null for an existing row.
                    buf = rSet.getBytes(1);
               } else {
                    buf = new byte[0];
               }

         }catch (Exception e) {
             return buf;
         }finally {
             database.close();
         }

         return buf;
            
     }
     
     
     
     /**
      * Builds newest-first (ID, TITLE) beans like getDisplayAllTitle, but reads through
      * database.query with a second argument of 10 instead of queryAll. The numeric ID becomes a
      * string by concatenation with "".
      */
     public static List<TsumegoBean> getDisplayTitle() throws DBException, SQLException {

         List<TsumegoBean> list = new ArrayList<TsumegoBean>();
         Database database = null;

         try {

             database = new Database();

             ResultSet rs = null;
             String sql = "SELECT ID,TITLE FROM TSUMEGO ORDER BY ID DESC"; 

             rs = database.query(sql, 10);

             while (rs.next()) {
                 TsumegoBean tBean = new TsumegoBean(rs.getInt("ID") + "",
                         rs.getString("TITLE"));
                 list.add(tBean);
             }

         } catch (DBException e) {
             // Errors are swallowed, so the caller may get an empty list or the rows read before
             // the failure.
             e.printStackTrace();
         } catch (SQLException e) {
             e.printStackTrace();
         } finally {
             database.close();
         }

         return list;
     }
     
     
     public static List<TsumegoBean> getDisplayAllTitle() throws DBException, SQLException {

         List<TsumegoBean> list = new ArrayList<TsumegoBean>();
         Database database = null;

         try {

             database = new Database();

             ResultSet rs = null;
             String sql = "SELECT ID,TITLE FROM TSUMEGO ORDER BY ID DESC";

             rs = database.queryAll(sql);

             while (rs.next()) {
                 TsumegoBean tBean = new TsumegoBean(rs.getInt("ID") + "",
                         rs.getString("TITLE"));
                 list.add(tBean);
             }

         } catch (DBException e) {
             e.printStackTrace();
         } catch (SQLException e) {
             e.printStackTrace();
         } finally {
             database.close();
         }

         return list;
     }
     


     /**
      * Returns the row with the highest ID, the first entry in the newest-first lists. TOP 1 means
      * the loop runs at most once; on an empty table the bean keeps its no-argument constructor
      * state.
      */
     public static TsumegoBean getFirstPage() throws DBException, SQLException {

         Database database = null;
         TsumegoBean tBean = new TsumegoBean();
         try {
             database = new Database();
             ResultSet rs = null;

             String sqlFirst = "SELECT TOP 1 ID,TITLE FROM TSUMEGO ORDER BY ID DESC";

             rs = database.queryAll(sqlFirst);
             while (rs.next()) {
                 tBean.setTsumegoId(rs.getInt("ID") + "");
                 tBean.setTitle(rs.getString("TITLE"));
             }
         } catch (DBException e) {
             e.printStackTrace();
         } catch (SQLException e) {
             e.printStackTrace();
         } finally {
             database.close();
         }
         return tBean;
     }
     
     
     /**
      * Mirror of getFirstPage: ascending order picks the lowest ID, the last entry of the
      * newest-first lists.
      */
     public static TsumegoBean getEndPage() throws DBException, SQLException {
    	 
    	 Database database = null;
         TsumegoBean tBean = new TsumegoBean();
         try {
             database = new Database();
             ResultSet rs = null;
             
             String sqlEnd = "SELECT TOP 1 ID,TITLE FROM TSUMEGO ORDER BY ID";
             
             rs = database.queryAll(sqlEnd);
             while(rs.next()) {
            	 tBean.setTsumegoId(rs.getInt("ID") + "");
            	 tBean.setTitle(rs.getString("TITLE"));
             }
         } catch(DBException e) {
        	 e.printStackTrace();
         } catch(SQLException e) {
        	 e.printStackTrace();
         } finally {
        	 database.close();
         }
         return tBean;
     }
     
 
     /**
      * Picks the smallest ID greater than the given one, the entry listed just before it in
      * newest-first order. With IDs 3, 5, 8 and 9 and tsumegoId "5", the result is 8. At the
      * newest row nothing matches and the bean stays empty.
      */
     public static TsumegoBean getPreviousPage(String tsumegoId) throws DBException, SQLException {
    	 
    	 Database database = null;
         TsumegoBean tBean = new TsumegoBean();
         try {
             database = new Database();
             ResultSet rs = null;
             
             String sqlPrevious = "SELECT TOP 1 ID,TITLE FROM TSUMEGO WHERE ID > ? ORDER BY ID";
             
             PreparedStatement ps = database.getPreparedStatement(sqlPrevious);
             ps.setString(1, tsumegoId);
             rs = ps.executeQuery();
             while(rs.next()) {
            	 tBean.setTsumegoId(rs.getInt("ID") + "");
            	 tBean.setTitle(rs.getString("TITLE"));
             }
         } catch(DBException e) {
        	 e.printStackTrace();
         } catch(SQLException e) {
        	 e.printStackTrace();
         } finally {
        	 database.close();
         }
         return tBean;
     }
     
     
 
     /**
      * Picks the largest ID below the given one. With IDs 3, 5, 8 and 9 and tsumegoId "5", the
      * result is 3, and at the oldest row the bean stays empty.
      */
     public static TsumegoBean getNextPage(String tsumegoId) throws DBException, SQLException {
    	 
    	 Database database = null;
         TsumegoBean tBean = new TsumegoBean();
         try {
             database = new Database();
             ResultSet rs = null;
             
             String sqlNext = "SELECT TOP 1 ID,TITLE FROM TSUMEGO WHERE ID < ? ORDER BY ID DESC";
             
             PreparedStatement ps = database.getPreparedStatement(sqlNext);
             ps.setString(1, tsumegoId);
             rs = ps.executeQuery();
             while(rs.next()) {
            	 tBean.setTsumegoId(rs.getInt("ID") + "");
            	 tBean.setTitle(rs.getString("TITLE"));
             }
         } catch(DBException e) {
        	 e.printStackTrace();
         } catch(SQLException e) {
        	 e.printStackTrace();
         } finally {
        	 database.close();
         }
         return tBean;
     }

     
       
   /**
    * Fills only title and description, and leaves the ID unset. DESCRIPTION holds the value
    * addTsumego received as content.
    */
   public static TsumegoBean getTsumrgoDescription(String tsumegoId) throws DBException, SQLException {
       	 
       Database database = null;
       TsumegoBean tBean = new TsumegoBean();
       try {
       	 database = new Database();
         ResultSet rs = null;
             
         String sqlDescription = "SELECT TITLE,DESCRIPTION FROM TSUMEGO WHERE ID = ?";
             
         PreparedStatement ps = database.getPreparedStatement(sqlDescription);
         ps.setString(1, tsumegoId);
         rs = ps.executeQuery();
          while(rs.next()) {
        	  tBean.setTitle(rs.getString("TITLE"));
       	      tBean.setDescription(rs.getString("DESCRIPTION"));   	 
        	}
       } catch (DBException e) {
          e.printStackTrace();
        } catch (SQLException e) {
             e.printStackTrace();
        } finally {
              database.close();
       }
       return tBean;
       }
   
   
     
 /**
  * Fills title and result. RESULT holds the value addTsumego received as description.
  */
 public static TsumegoBean getTsumrgoResult(String tsumegoId) throws DBException, SQLException {
     	 
     Database database = null;
     TsumegoBean tBean = new TsumegoBean();
     try {
     	 database = new Database();
       ResultSet rs = null;
           
       String sqlResult = "SELECT TITLE,RESULT FROM TSUMEGO WHERE ID = ?";
           
       PreparedStatement ps = database.getPreparedStatement(sqlResult);
       ps.setString(1, tsumegoId);
       rs = ps.executeQuery();
        while(rs.next()) {
      	  tBean.setTitle(rs.getString("TITLE"));
     	      tBean.setResult(rs.getString("RESULT"));   	 
      	}
     } catch (DBException e) {
        e.printStackTrace();
      } catch (SQLException e) {
           e.printStackTrace();
      } finally {
            database.close();
     }
     return tBean;
     }
    
   


     /**
      * Returns "" when no user matches or an error is printed, and null when the stored FULLNAME
      * is NULL.
      */
     public static String getUserFullName(String userId) throws DBException,
            SQLException {
        Database database = null;
        String userFullName = "";
        try {
            database = new Database();
            ResultSet rs = null;

            String sqlUserName = "SELECT FULLNAME FROM USERS WHERE ID = ?";

            PreparedStatement ps = database.getPreparedStatement(sqlUserName);
            ps.setString(1, userId);
            rs = ps.executeQuery();
            if (rs.next()) {
                userFullName = rs.getString("FULLNAME");
            }
        } catch (DBException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return userFullName;
    }

    

      /**
       * The count is not read from the table: the caller passes the current value, which is
       * parsed, incremented and written back. For example "41" becomes 42 in CLICKINGRATE, and
       * "42" is returned.
       */
      public static String getClickingRate(String newsClickingRate, String tsumegoId) throws DBException,
              SQLException {

          Database database = null;
          // This runs before the try, so a null or non-numeric count throws NumberFormatException
          // to the caller and no update is attempted.
          String newsNum = String.valueOf(Integer.parseInt(newsClickingRate) + 1);
          try {
              database = new Database();

              String sqlClickingRate = "UPDATE TSUMEGO SET CLICKINGRATE = "
                      + newsNum + " WHERE ID = ?";

              PreparedStatement ps = database.getPreparedStatement(sqlClickingRate);
              ps.setString(1, tsumegoId);
              ps.executeUpdate();
              ps.close();
          } catch (DBException e) {
              e.printStackTrace();
          } catch (SQLException e) {
              e.printStackTrace();
          } finally {
              database.close();
          }

          // The incremented value is returned even if the update failed and its exception was only
          // printed.
          return newsNum;
      }
      


   /**
    * Loads title, description and result for one row, for example to fill an edit form. The ID is
    * set only when the row exists, so an empty bean means no match or a printed error.
    */
   public static TsumegoBean beforeUpdateTsumegoBean(String tsumegoId) throws DBException,
           SQLException {

       Database database = null;
       ResultSet rSet = null;
       TsumegoBean tBean = new TsumegoBean();

       // Parsing the ID to an int means only an integer is placed in the query text; a non-numeric
       // ID throws NumberFormatException here, before any connection is opened.
       String sqlTsumego = "SELECT TITLE,DESCRIPTION,RESULT FROM TSUMEGO WHERE ID = "
               + Integer.parseInt(tsumegoId);

       try {

           database = new Database();
           database.setAutoCommit(true);

           rSet = database.queryAll(sqlTsumego);
           if (rSet.next()) {
               tBean.setTsumegoId(tsumegoId);
               tBean.setTitle(rSet.getString("TITLE"));
               tBean.setDescription(rSet.getString("DESCRIPTION"));
               tBean.setResult(rSet.getString("RESULT"));
           }
       } catch (DBException e) {
           e.printStackTrace();
       } catch (SQLException e) {
           e.printStackTrace();
       } finally {
           database.close();
       }
       return tBean;
   }          
}

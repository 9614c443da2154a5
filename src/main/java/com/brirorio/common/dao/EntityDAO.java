/*
 * Generic data access for one entity type whose SQL pieces and row mapping come from an
 * EntityDescriptor. Each method opens its own Database, local or not per localConnect. It builds
 * SQL text by joining the descriptor's select list, from clause and fixed filter with caller
 * conditions, maps rows through descriptor.fromResult, and closes the connection in finally. The
 * last statement built is kept in lastSQL, and failing statements are appended to a shared
 * temporary log before being rethrown as DBException. Inserts, updates and deletes run with
 * auto-commit, and the blob helpers stream column content into files.
 */
package com.brirorio.common.dao;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.rowset.serial.SerialBlob;

public class EntityDAO<T> {
	/**
	 * Supplies every table name, field list, fixed filter and row mapping used below; set once by
	 * the constructor.
	 */
	EntityDescriptor<T> descriptor=null;
	public EntityDAO(EntityDescriptor<T> descriptor){
		this.descriptor=descriptor;
	}
	/**
	 * Passed to each new Database, so setLocalConnect affects only operations started after it.
	 */
	boolean localConnect=false;
	/**
	 * Set in each finally block, so it records the SQL after success and failure alike; for
	 * two-step paging only the second query remains.
	 */
	String lastSQL=null;
	/**
	 * Joins two condition fragments with " and ", dropping a null or empty side: ("a=1","") gives
	 * "a=1", ("a=1","b=2") gives "a=1 and b=2", and (null,null) gives null.
	 */
	static String catString(String s1,String s2){
		if((s1==null)||s1.isEmpty())return s2;
		if((s2==null)||s2.isEmpty())return s1;
		return s1+" and "+s2;
	}
	/**
	 * Folds from the left, so an empty part is skipped at any position: (null,"x",null) gives "x".
	 */
	static String catString(String s1,String s2,String s3){
		return catString(catString(s1,s2),s3);
	}
	/**
	 * Wraps a non-empty result as " where ... " so it can follow the from clause directly; both
	 * parts empty give "".
	 */
	static String getWhereClause(String s1,String s2){
		String sql=catString(s1,s2);
		return (sql==null)||sql.isEmpty()?"":" where "+sql+" ";
	}
	/**
	 * Same as the two-part form, except that an all-empty result yields a single space instead of
	 * "".
	 */
	static String getWhereClause(String s1,String s2,String s3){
		String sql=catString(s1,s2,s3);
		return (sql==null)||sql.isEmpty()?" ":" where "+sql+" ";
	}
	/**
	 * Matches the primary key, prefixed with the main table abbreviation as is with no separator
	 * added, ANDed with the descriptor's fixed filter; only the first row is mapped.
	 */
	public T getEntity(int ID) throws DBException{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			sql="select "+descriptor.getSelectField()+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(), descriptor.getMainTableAbbreviation()+descriptor.getMainTablePrimaryKey()+"="+ID);
			ResultSet rs=db.queryAll(sql);
			// No row returns null; finally still records the SQL and closes the connection.
			if(!rs.next())return null;
			return descriptor.fromResult(rs);
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体","EntityDAO.getEntity");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Takes a free-form condition instead of a key; when several rows match, only the first in
	 * result order is returned.
	 */
	public T getEntity(String where) throws DBException{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			sql="select "+descriptor.getSelectField()+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(),where);
			ResultSet rs=db.queryAll(sql);
			if(!rs.next())return null;
			return descriptor.fromResult(rs);
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体","EntityDAO.getEntity");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	public List<T> getEntityList() throws DBException{
		return getEntityList(null,null);
	}
	public List<T> getEntityList(String condition,String orderBy) throws DBException{
		List<T> list=new ArrayList<T>();
		
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			// A caller's orderBy wins over the descriptor default; with neither, no order by is
			// appended.
			orderBy=orderBy!=null?" order by "+orderBy:(descriptor.getOrder()==null?"":" order by "+descriptor.getOrder());
			sql="select "+descriptor.getSelectField()+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(), condition)+orderBy;
			ResultSet rs=db.queryAll(sql);
			while(rs.next()){
				list.add(descriptor.fromResult(rs));
			}
			return list;
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体列表","EntityDAO.getEntityList");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Filters duplicates in memory: each mapped row is skipped when descriptor.isDistinct returns
	 * true against any entity already kept, so the first occurrence in query order wins. Every row
	 * is compared with all kept entities.
	 */
	public List<T> getDistinctEntityList(String condition,String orderBy) throws DBException{
		List<T> list=new ArrayList<T>();
		
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			orderBy=orderBy!=null?" order by "+orderBy:(descriptor.getOrder()==null?"":" order by "+descriptor.getOrder());
			sql="select "+descriptor.getSelectField()+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(), condition)+orderBy;
			ResultSet rs=db.queryAll(sql);
			while(rs.next()){
				T entity=descriptor.fromResult(rs);
				boolean sp=false;
				for(int i=0;i<list.size();i++)
					if(descriptor.isDistinct(entity,list.get(i))){sp=true;break;}
				if(!sp)
					list.add(entity);
			}
			return list;
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体列表","EntityDAO.getEntityList");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Same filtering, but stops reading once maxNum entities are kept; zero or less means no
	 * limit. With maxNum=3 it breaks right after the third kept entity even if rows remain.
	 */
	public List<T> getDistinctEntityList(String condition,String orderBy,int maxNum) throws DBException{
		List<T> list=new ArrayList<T>();
		
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			orderBy=orderBy!=null?" order by "+orderBy:(descriptor.getOrder()==null?"":" order by "+descriptor.getOrder());
			sql="select "+descriptor.getSelectField()+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(), condition)+orderBy;
			ResultSet rs=db.queryAll(sql);
			int n=0;
			while(rs.next()){
				T entity=descriptor.fromResult(rs);
				boolean sp=false;
				for(int i=0;i<list.size();i++)
					if(descriptor.isDistinct(entity,list.get(i))){sp=true;break;}
				if(!sp){
					list.add(entity);
					if(maxNum>0)
						if((++n)>=maxNum)break;
				}
			}
			return list;
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体列表","EntityDAO.getEntityList");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Reads one page in two queries: the first selects only primary keys and skips the first
	 * offset of them on the client, the second loads full rows whose key is in that set, with the
	 * same ordering. With offset=20 and count=10 it asks for top 30 keys and keeps keys 21 to 30.
	 * Keys are read with getInt.
	 */
	public List<T> getEntityList(String condition,String orderBy,int offset,int count) throws DBException{
		List<T> list=new ArrayList<T>();
		
		Database db=null;
		String sql=null;
		try {
			// With count of zero or less no top is emitted, and every key past offset is kept.
			String sQtop=count>0?"top "+(offset+count):"";
			db=new Database(localConnect);
			orderBy=orderBy!=null?" order by "+orderBy:(descriptor.getOrder()==null?"":" order by "+descriptor.getOrder());
			// first collect the primary keys of the requested page, then load those rows
			sql="select "+sQtop+" "+descriptor.getMainTableAbbreviation()+descriptor.getMainTablePrimaryKey()+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(), condition)+orderBy;
			ResultSet rs=db.queryAll(sql);
			StringBuilder sb=new StringBuilder();
			int n=0;
			while(rs.next()){
				if((n++)<offset)continue;
				sb.append(rs.getInt(1)).append(",");
			}
			// The trailing -1 closes the comma list so the in clause stays well formed when the
			// page is empty, e.g. "in (5,7,-1)" or "in (-1)".
			sb.append("-1");
			sql="select "+descriptor.getSelectField()+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(), descriptor.getMainTableAbbreviation()+descriptor.getMainTablePrimaryKey()+" in ("+sb.toString()+")")+orderBy;
			rs=db.queryAll(sql);
			while(rs.next()){
				list.add(descriptor.fromResult(rs));
			}
			return list;
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体列表","EntityDAO.getEntityList(String, String, int, int)");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Limits rows with a top clause placed right after select; zero or negative rowsCount means no
	 * limit.
	 */
	public List<T> getEntityList(String condition,String orderBy,int rowsCount) throws DBException{
		List<T> list=new ArrayList<T>();
		
		Database db=null;
		String sql=null;
		try {
			String sQtop=rowsCount>0?"top "+rowsCount:"";
			db=new Database(localConnect);
			orderBy=orderBy!=null?" order by "+orderBy:(descriptor.getOrder()==null?"":" order by "+descriptor.getOrder());
			sql="select "+sQtop+" "+descriptor.getSelectField()+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(), condition)+orderBy;
			ResultSet rs=db.queryAll(sql);
			while(rs.next()){
				list.add(descriptor.fromResult(rs));
			}
			return list;
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体列表","EntityDAO.getEntityList(String, String, int, int)");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	public int getEntityCount() throws DBException{
		return getEntityCount(null);
	}
	/**
	 * Counts over the full from clause with the fixed filter ANDed to wh; returns 0 if the query
	 * yields no row.
	 */
	public int getEntityCount(String wh) throws DBException{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			sql="select count(*) "+" from "+descriptor.getFrom()
					+getWhereClause(descriptor.getWhere(), wh);
			ResultSet rs=db.queryAll(sql);
			if(!rs.next())return 0;
			return rs.getInt(1);
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体数量","EntityDAO.getEntityCount");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Counts rows of the main table alone, ignoring the descriptor's from clause and fixed filter;
	 * wh is appended raw when non-empty.
	 */
	public int getEntityCount0(String wh) throws DBException{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			sql="select count(*) "+" from "+descriptor.getMainTable();
			if((wh!=null)&&(!wh.isEmpty()))
				sql+=" where "+wh;
			ResultSet rs=db.queryAll(sql);
			if(!rs.next())return 0;
			return rs.getInt(1);
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"读取实体数量","EntityDAO.getEntityCount");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Inserts one row and returns its key. For a non-identity key it reads the current maximum,
	 * adds one, and binds that as the first parameter before the values in P; for an identity key
	 * only P is bound and 0 is returned.
	 */
	public int saveEntity(int saveCatalog,Object ...P) throws DBException{
		Database db=null;
		StringBuilder sb=null;
		try {
			db=new Database(localConnect);
			db.setAutoCommit(true);
			boolean identity=descriptor.PrimaryKeyIsIdentity();
			int NewPrimaryKey=0;
			// Holding keyLock across both the max query and the insert keeps two threads in this
			// process from computing the same next key.
			synchronized (keyLock) {
			if(!identity){
				sb=new StringBuilder();
				sb.append("select max(").append(descriptor.getMainTablePrimaryKey()).append(") from ")
				.append(descriptor.getMainTable()).append(" holdlock");
				ResultSet rs=db.queryAll(sb.toString());
				if(rs.next())
					NewPrimaryKey=rs.getInt(1);
				// An empty table gives a null max, read as 0 by getInt, so the first key is 1; a
				// max of 41 gives 42.
				NewPrimaryKey++;
			}

			sb=new StringBuilder();
	
			sb.append("insert into ").append(descriptor.getMainTable()).append("(").append(descriptor.getInsertFiled(saveCatalog))
				.append(") values(");
			// Placeholder count is P.length, plus one leading slot for the computed key; three
			// values give "?,?,?,?" without identity and "?,?,?" with it.
			if(!identity)
				sb.append("?");
			for(int i=0;i<P.length;i++)
				if(identity){if(i>0)sb.append(",");sb.append("?");}else sb.append(",?");
			sb.append(")");
			PreparedStatement stmt=db.getPreparedStatement(sb.toString());
			// setInsertValue has to bind in the same order as the columns from getInsertFiled for
			// this saveCatalog, or values land in the wrong columns.
			descriptor.setInsertValue(saveCatalog,stmt,NewPrimaryKey,P);
			stmt.executeUpdate();
			return NewPrimaryKey;
			}
		} catch (Exception e) {
			log(sb==null?null:sb.toString());
			throw new DBException(e,"保存","EntityDAO.saveEntity("+saveCatalog+",...)"+(sb==null?null:sb.toString()));
		}finally{
			lastSQL=sb==null?null:sb.toString();
			if(db!=null)db.close();
		}
	}
	/**
	 * Runs the descriptor's prepared update for updateCatalog, letting the descriptor bind P, and
	 * returns the affected row count; catch and finally fetch the SQL again from getUpdateSQL.
	 */
	public int updateEntity(int updateCatalog,Object ...P) throws DBException{
		Database db=null;
		try {
			db=new Database(localConnect);
			db.setAutoCommit(true);
			
			PreparedStatement stmt=db.getPreparedStatement(descriptor.getUpdateSQL(updateCatalog));
			descriptor.setUpdateValue(updateCatalog,stmt,P);
			return stmt.executeUpdate();
		} catch (Exception e) {
			log(descriptor.getUpdateSQL(updateCatalog));
			throw new DBException(e,"修改","EntityDAO.updateEntity("+updateCatalog+",...)"+descriptor.getUpdateSQL(updateCatalog));
		}finally{
			lastSQL=descriptor.getUpdateSQL(updateCatalog);
			if(db!=null)db.close();
		}
	}

	/**
	 * Deletes by bare primary key on the main table, without the descriptor's fixed filter.
	 */
	public int deleteEntity(int ID) throws DBException{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			db.setAutoCommit(true);
			sql="delete "+descriptor.getMainTable()+" where "+descriptor.getMainTablePrimaryKey()+"="+ID;
			return db.execute(sql);
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"删除","EntityDAO.deleteEntity()");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}

	/**
	 * Unlike the select methods, the condition is not dropped when empty; it is placed after "
	 * where " as given.
	 */
	public int deleteEntity(String where) throws DBException{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			db.setAutoCommit(true);
			sql="delete "+descriptor.getMainTable()+" where "+where;
			return db.execute(sql);
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"删除","EntityDAO.deleteEntity()");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Guards lazy creation of, and writes to, the shared log writer across all instances.
	 */
	static Object lock=new Object();
	/**
	 * Static, so inserts of every EntityDAO in the process, for any entity type, wait on the same
	 * lock.
	 */
	private static final Object keyLock=new Object();
	/**
	 * Opened in append mode on a new temp file at the first log call, then kept open.
	 */
	static FileWriter fw=null;
	/**
	 * Appends a line such as "yyyy-MM-dd HH:mm:ss:<sql>"; a failure while writing is swallowed, so
	 * logging cannot replace the exception the caller throws next.
	 */
	static void log(String sql){
		synchronized (lock) {
			try {
				if(fw==null)fw=new FileWriter(File.createTempFile("EntityDAO_Sql", ".log"), true);
				fw.append(String.format("%1$tF %1$tT",new Date())).append(":").append(sql).append("\r\n");
				fw.flush();
			} catch (Exception e) {
			}
		}
	}
	public String getLastSQL(){
		return lastSQL;
	}
	public void setLocalConnect(boolean v){
		localConnect=v;
	}
	
	/**
	 * Uses the bare key name without abbreviation because getBlob queries the main table alone.
	 */
	public Blob getBlob(int ID,String blobField) throws DBException{
		return getBlob(descriptor.getMainTablePrimaryKey()+"="+ID,blobField);
	}
	/**
	 * Reads the column of the first matching row and copies it into a SerialBlob, so the bytes
	 * stay readable after the connection closes; null when no row matches or the column is null.
	 */
	public Blob getBlob(String where,String blobField) throws DBException{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);	
			db.setAutoCommit(true);
			sql="select "+blobField+" from "+descriptor.getMainTable()+" where "+where;
			ResultSet rs=db.queryAll(sql);
			if(!rs.next())return null;
			Blob b=rs.getBlob(1);
			return b==null?null:new SerialBlob(b);
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"getBlob","EntityDAO.getBlob()");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	public File getBlobFile(int ID,String blobField,String extention) throws Exception{
		return getBlobFile(descriptor.getMainTablePrimaryKey()+"="+ID, blobField, extention);
	}
	public void saveBlobToFile(int ID,String blobField,String extention,String fileNameWithoutExtention,boolean overrideFile) throws Exception{
		saveBlobToFile(descriptor.getMainTablePrimaryKey()+"="+ID, blobField, extention, fileNameWithoutExtention,overrideFile);
	}
	/**
	 * extention first names a column; if a row matches, its value replaces the name and becomes
	 * the suffix, so column "ext" holding "pdf" gives "<name>.pdf". Nothing is written when the
	 * file exists and overrideFile is false.
	 */
	public void saveBlobToFile(String where,String blobField,String extention,String fileNameWithoutExtention,boolean overrideFile) throws Exception{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			db.setAutoCommit(true);
			sql="select "+extention+" from "+descriptor.getMainTable()+" where "+where;
			ResultSet rs=db.queryAll(sql);
			if(rs.next())extention=rs.getString(1);
			File f=new File(fileNameWithoutExtention+"."+extention);
			if((!overrideFile)&&f.exists())return;
			// The file is created before the blob query runs, so it exists even when no row or a
			// null stream follows.
			OutputStream os=new BufferedOutputStream(new FileOutputStream(f));
			sql="select "+blobField+" from "+descriptor.getMainTable()+" where "+where;
			rs=db.queryAll(sql);
			if(rs.next()){
				InputStream tmpIn;
				tmpIn=rs.getBinaryStream(1);
				if(tmpIn!=null){
					byte[] buffer=new byte[512];
					while(true){
						// Copies in 512-byte chunks; both streams are closed only once read
						// returns -1.
						int size=tmpIn.read(buffer);
						if(size==-1){
							os.close();
							tmpIn.close();
							buffer=null;
							break;
						}
						os.write(buffer,0,size);
					}
				}
			}
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"getBlobFile:"+sql,"EntityDAO.getBlobFile()");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
	}
	/**
	 * Found once per class by creating and deleting a throwaway temp file, then shared by all
	 * instances.
	 */
	static File tempDir=null;
	/**
	 * Caches a blob as a file in the temp directory and returns it; an existing file is reused
	 * when its length equals the stored byte count.
	 */
	public File getBlobFile(String where,String blobField,String extention) throws Exception{
		Database db=null;
		String sql=null;
		try {
			db=new Database(localConnect);
			db.setAutoCommit(true);
			sql="select "+extention+" from "+descriptor.getMainTable()+" where "+where;
			ResultSet rs=db.queryAll(sql);
			if(rs.next())extention=rs.getString(1);
			String tempFileName=null;
			int p=where.indexOf('=');
			// Only the first '=' becomes '-': table Doc, column data, where "ID=7" and extension
			// pdf give "Doc-data-ID-7.pdf"; a condition without '=' is used whole.
			tempFileName=descriptor.getMainTable()+"-"+blobField+"-"+(p<0?where:(where.substring(0, p)+"-"+where.substring(p+1)))+"."+extention;
			if(tempDir==null){
				File f=File.createTempFile("Metablob", "."+extention);
				tempDir=f.getParentFile();
				f.delete();
			}
			File f=new File(tempDir, tempFileName);
			// reuse the cached file when its size matches the stored blob
			if(f.exists()){
				// datalength gives the stored byte count; a mismatch, or no row, falls through to
				// rewrite the file.
				sql="select datalength("+blobField+") from "+descriptor.getMainTable()+" where "+where;
				rs=db.queryAll(sql);
				if(rs.next()){
					long s=rs.getLong(1);
					if(s==f.length())
					return f;
				}
			}
			BufferedOutputStream os=new BufferedOutputStream(new FileOutputStream(f));
			sql="select "+blobField+" from "+descriptor.getMainTable()+" where "+where;
			rs=db.queryAll(sql);
			// When no row matches, the newly created file is returned without content.
			if(!rs.next())return f;
			InputStream tmpIn;
			tmpIn=rs.getBinaryStream(1);
			if(tmpIn!=null){
				byte[] buffer=new byte[512];
				while(true){
					int size=tmpIn.read(buffer);
					if(size==-1){
						tmpIn.close();
						os.close();
						buffer=null;
						return f;
					}
					os.write(buffer,0,size);
				}
			}
		} catch (Exception e) {
			log(sql);
			throw new DBException(e,"getBlobFile:"+sql,"EntityDAO.getBlobFile()");
		}finally{
			lastSQL=sql;
			if(db!=null)db.close();
		}
		// Reached when the matching row's column yields a null stream.
		return null;
	}
	/**
	 * Copies any Blob into f in 512-byte chunks through buffered streams, replacing f's content;
	 * it needs no Database, so it works on the SerialBlob from getBlob.
	 */
	public static void saveBlobtoFile(Blob blob,File f) throws SQLException, IOException{
		InputStream tmpIn;
		tmpIn=new BufferedInputStream(blob.getBinaryStream());
		OutputStream os;
		
		os=new BufferedOutputStream(new FileOutputStream(f));
		byte[] buffer=new byte[512];
		while(true){
			int size=tmpIn.read(buffer);
			if(size==-1){
				os.close();
				tmpIn.close();
				buffer=null;
				break;
			}
			os.write(buffer,0,size);
		}
	}
}

/*
 * Static data-access helpers for special-column articles, all going through one shared EntityDAO
 * built from the article descriptor. Writes save the row first and then store the uploaded
 * document as the Content blob against the id that save returned. Reads page articles by column,
 * optionally only deployed ones, with matching count queries for paging. The conversion methods
 * pull the Content blob into a file named with the stored Extension, run it through MSWordTool and
 * produce HTML or plain text. getHtmlSpliter caches that HTML under the web root and splits it for
 * display.
 */
package com.brirorio.specialcolumn;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.database.DBException;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Blob;
import java.util.List;

import javax.servlet.GenericServlet;

import util.office.HtmlSpliter;
import com.util.office.MSWordTool;

public class SpecialColumnArticleDAO 
{
	/**
	 * Single EntityDAO instance shared by every static method here, configured only by
	 * SpecialColumnArticle.descriptor.
	 */
	public static final	EntityDAO<SpecialColumnArticle> dao = new EntityDAO<SpecialColumnArticle>(SpecialColumnArticle.descriptor);

	public static int addArticle(int ColumnID, String title, int uploaderid, String Author, String extension, int length, InputStream is) throws DBException
	{
		// The row is saved first because its returned id is what the following blob write targets;
		// length is stored with the row and passed again with the stream.
		int id = dao.saveEntity(1, ColumnID, title, uploaderid, Author, extension, length);
		dao.updateEntity(0, is, length, id);
		return id;
	}

	public static void updateDeployed(int id, int deployed) throws DBException {
		dao.updateEntity(3, deployed, id);
	}

	public static void updateArticle(int id, String title, int editorid, String Author, String extension, int length, InputStream is) throws DBException
	{
		// With a new stream, extension, length and content are replaced along with the metadata;
		// with null, only title, editor id and author change and the stored document stays as it
		// was.
		if(is != null){
			dao.updateEntity(1, title, editorid, Author, extension, length, id);
			dao.updateEntity(0, is, length, id);
		}else{
			dao.updateEntity(2, title, editorid, Author, id);
		}
	}
	
	public static List<SpecialColumnArticle> getSpecialColumnArticleList(int ColumnID, int start, int num) throws DBException
	{
		// The filter text is the column id appended as a number, e.g. ColumnID 5 gives
		// SpecialColumnArticle.ColumnID=5; start and num page the result, and the count method
		// below uses the same filter so pages and totals agree.
		return dao.getEntityList("SpecialColumnArticle.ColumnID="+ColumnID, null, start, num);
	}

	public static int getSpecialColumnArticleCount(int ColumnID) throws DBException
	{
		return dao.getEntityCount("SpecialColumnArticle.ColumnID="+ColumnID);
	}

	public static List<SpecialColumnArticle> getDeployedSpecialColumnArticleList(int ColumnID, int start, int num) throws DBException
	{
		// Same paging as above, restricted to rows whose Deployed flag is 1, a value
		// updateDeployed can set.
		return dao.getEntityList("SpecialColumnArticle.Deployed=1 and SpecialColumnArticle.ColumnID="+ColumnID, null, start, num);
	}

	public static int getDeployedSpecialColumnArticleCount(int ColumnID) throws DBException
	{
		return dao.getEntityCount("SpecialColumnArticle.Deployed=1 and SpecialColumnArticle.ColumnID="+ColumnID);
	}

	public static SpecialColumnArticle getSpecialColumnArticle(int id) throws DBException {
		return dao.getEntity(id);
	}

	public static Blob getContent(int id) throws DBException
	{
		return dao.getBlob(id, "Content");
	}

	public static void transformContent2HTML(int id, String htmlfile) throws Exception 
	{
		File file = dao.getBlobFile(id, "Content", "Extension");
		MSWordTool.transform(file.getPath(), htmlfile, "wdFormatHTML");
	}
	
	public static HtmlSpliter getHtmlSpliter(GenericServlet servlet, int ArticleID, String ArticleDeployedLocation) throws Exception 
	{
		String realPath = servlet.getServletContext().getRealPath("/");
		// The cache directory is <web root>/<location>/<id>/, e.g. location specialcolumnarticle
		// and id 7 give .../specialcolumnarticle/7/article.html.
		File htmlPath = new File(realPath, ArticleDeployedLocation+"/"+ArticleID+"/");
		if(!htmlPath.exists())
			htmlPath.mkdirs();
		File htmlFile = new File(htmlPath, "article.html");
		// Conversion runs only when no cached HTML exists, which is why the upload servlet deletes
		// article.html when content is replaced, forcing a fresh conversion here.
		if(!htmlFile.exists())
			SpecialColumnArticleDAO.transformContent2HTML(ArticleID, htmlFile.getPath());
		// If conversion produced no file, an empty HtmlSpliter is returned instead of an error.
		if(!htmlFile.exists())
			return new HtmlSpliter();
		HtmlSpliter ht = (new HtmlSpliter()).setFile(htmlFile)
				.addPath(ArticleDeployedLocation+"/"+ArticleID+"/")
				.doSplit();
		return ht;
	}

	public static void transformContent2TextFile(int id, String textfile) throws Exception{
		File file = dao.getBlobFile(id, "Content", "Extension");
		MSWordTool.transform(file.getPath(), textfile, "wdFormatText");
		// The file extracted from the blob is deleted once the text file has been written.
		file.delete();
	}
	
	public static String transformContent2Text(int id, String textFile) throws Exception {
		return transformContent2Text(id, new File(textFile));
	}
	
	/**
	 * Returns null when no blob file can be extracted or the conversion yields nothing; otherwise
	 * the text is also written to textFile, replacing its earlier contents.
	 */
	public static String transformContent2Text(int id, File textFile) throws Exception 
	{
		File file = dao.getBlobFile(id, "Content", "Extension");
		if(file == null)
			return null;

		String text = MSWordTool.transformDocxToString(file);
		file.delete();
		if(text == null)
			return null;
		PrintStream ps = new PrintStream(textFile);
		ps.append(text);
		ps.close();
		return text;
	}
	
	/**
	 * Like transformContent2Text but returns HTML markup and writes no output file; the extracted
	 * blob file is deleted after conversion.
	 */
	public static String transformContent2HtmlText(int id) throws Exception 
	{
		File file = dao.getBlobFile(id, "Content", "Extension");
		if(file == null)
			return null;
		
		String text = MSWordTool.transformDocxToHtmlString(file);
		file.delete();
		
		return text;
	}
	
	public static void saveBlobToFile(int id, String filebase, boolean override) throws Exception {
		dao.saveBlobToFile(id, "Content", "Extension", filebase, override);
	}

}

/*
 * Loads a joseki tree from an SGF file and answers lookups for a step string: its comment, its
 * letter labels, and whether it is found only with colors swapped. Each lookup first searches
 * topStepNode with a TransformVariant built from (2,true,false,false). On a miss it searches again
 * after setSwap(true) on that same variant. The static jsk instance holds the shared tree that the
 * static getters read, and they return empty or null results until init has built it. initDatabase
 * starts a background thread that writes each commented step to the database through
 * JosekiCommentDAO, and the stop flag ends it early.
 */
package com.caltazo;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Gostep.Letter;
import com.brirorio.chessmanual.Leaf;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.StepNode;
import com.brirorio.chessmanual.TransformVariant;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletRequest;

public class Joseki {
	
	/**
	 * When fromFile yields null, topStepNode stays null as well, and getComment, getLetterList and
	 * getLetterListLeaf then return empty or null results.
	 */
	Prograss prograss;
	StepNode topStepNode;
	
	public Joseki(File sgfFile) throws IOException, ParseException
	{
		prograss=fromFile(sgfFile);
		if(prograss!=null)
			topStepNode=StepNode.fromPrograss(prograss);		
	}
	
	public Joseki(ServletRequest request,String sgfFilepath) throws IOException, ParseException
	{
		// The SGF path is resolved under the web application's root directory as the container
		// reports it.
		String realpath=request.getRealPath("/");
		prograss=fromFile(new File(realpath,sgfFilepath));
		if(prograss!=null)
			topStepNode=StepNode.fromPrograss(prograss);		
	}
	
	/**
	 * Returns false when the step matches without swapping, true when it matches only after
	 * setSwap(true), and null when neither search finds a node. Unlike the other lookups it does
	 * not check topStepNode for null.
	 */
	public Boolean SwapWhileSeekStep(String stepString)
	{
		TransformVariant tv=new TransformVariant(2,true,false,false);
		StepNode node=topStepNode.seekStepNode(stepString,tv);
		if(node!=null)
			return false;
		node=topStepNode.seekStepNode(stepString,tv.setSwap(true));
		if(node!=null)
			return true;
		return null;
	}
	
	public String getComment(String stepString)
	{
		if(topStepNode==null)
			return "";
		TransformVariant tv=new TransformVariant(2,true,false,false);
		String c=topStepNode.seekComment(stepString,tv);
		if(c==null)
			c=topStepNode.seekComment(stepString,tv.setSwap(true));
		if(c==null)
			c="";
		return c;		
	}
	
	public Leaf getLetterListLeaf(String stepString)
	{
		if(topStepNode==null)
			return null;
		TransformVariant tv=new TransformVariant(2,true,false,false);
		Leaf leaf=topStepNode.seekLetterListLeaf(stepString,tv);
		if(leaf==null)
			leaf=topStepNode.seekLetterListLeaf(stepString,tv.setSwap(true));			
		// The same tv instance that setSwap was called on is handed to transform, and leaf can
		// still be null here when both searches missed.
		return Gostep.transform(leaf,tv);		
	}
	
	public List<Letter> getLetterList(String stepString)
	{
		if(topStepNode==null)
			return new ArrayList<Letter>();
		TransformVariant tv=new TransformVariant(2,true,false,false);
		List<Letter> list=topStepNode.seekLetterList(stepString,tv);
		if(list==null)
			list=topStepNode.seekLetterList(stepString,tv.setSwap(true));
		// A double miss gives a fresh empty list rather than null, so callers can iterate without
		// checking.
		if(list==null)
			return new ArrayList<Letter>();
		return Gostep.transform(list,tv);		
	}		
	
	public static Prograss fromFile(File sgffile) throws IOException, ParseException
	{
		String sgfString = Tools.getStringFromFile(sgffile);
		Prograss prg = Prograss.fromString(sgfString);
		return prg;
	}
	
	
	/**
	 * Shared instance behind the static getters; init(ServletRequest) builds it only while it is
	 * null, while init(File) replaces it on every call.
	 */
	public static Joseki jsk=null;
	
	public static void init(ServletRequest request)
	{		
		// On failure the stack trace is printed and jsk stays null, so the next call tries again.
		if(jsk==null)
			try {
				jsk=new Joseki(request,"/Joseki/formulary_zxx.sgf");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * inInit blocks a second initDatabase while it is set; stop is polled by the worker loop.
	 */
	static AtomicBoolean inInit=new AtomicBoolean(false);
	static InitJosekiDatabase initJosekiDatabase=null;
	static AtomicBoolean stop=new AtomicBoolean(false);
	
	/**
	 * Builds its own Joseki rather than reusing jsk. inInit is not cleared when the worker
	 * finishes or when construction throws, so a later run needs stopInitDatabase first.
	 */
	public static void initDatabase(ServletRequest request)
	{	
		if(inInit.get())
			return ;
		stop.set(false);
		inInit.set(true);
		try {
			Joseki jsk=new Joseki(request,"/Joseki/formulary_zxx.sgf");
			initJosekiDatabase=new InitJosekiDatabase(jsk);
			initJosekiDatabase.start();
		} catch (Exception e) {			
		}
	}
	
	public static void stopInitDatabase()
	{
		stop.set(true);
		inInit.set(false);
	}
	
	public static void init(File file)
	{
		try {
			jsk=new Joseki(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static Object lock=new Object();
	
	public static List<Letter> getJosekiLetterList(String stepString)
	{
		if(jsk!=null)
			return jsk.getLetterList(stepString);
		return new ArrayList<Letter>();
	}
	
	public static Leaf getJosekiLetterListLeaf(String stepString)
	{
		return jsk==null?null:jsk.getLetterListLeaf(stepString);
	}
	
	public static String getJosekiComment(String stepString)
	{
		return jsk==null?"":jsk.getComment(stepString);
	}
	
	public static Boolean isSwapWhileSeekNode(String stepString)
	{
		return jsk==null?null:jsk.SwapWhileSeekStep(stepString);
	}
	
	public static void seekAndSetComment(String stepString,String Comment,List<String> LetterList)
	{
		if(jsk==null)
			return;
		// The list is copied into an array so both overloads reach the same StepNode call.
		String[] list=new String[LetterList.size()];
		for(int i=0;i<list.length;i++)
			list[i]=LetterList.get(i);		
		jsk.topStepNode.seekAndSetComment(stepString,Comment,list,getDefaultTransformVariant());
	}
	
	public static void seekAndSetComment(String stepString,String Comment,String[] LetterList)
	{
		if(jsk==null)
			return;
		jsk.topStepNode.seekAndSetComment(stepString,Comment,LetterList,getDefaultTransformVariant());
	}
	
	/**
	 * Returns a new instance on every call, with the same arguments the instance methods use for
	 * their first search.
	 */
	public static TransformVariant getDefaultTransformVariant()
	{
		return new TransformVariant(2,true,false,false);
	}
	
	public static List<String> getStepList()
	{
		if(jsk==null)
			return new ArrayList<String>();
		return jsk.topStepNode.getStepList(getDefaultTransformVariant());
	}
	
	// Copies the comments of all steps, in random order, into the database until stopped or too many errors occur.
	static class InitJosekiDatabase extends Thread
	{
		Joseki  jsk=null;
		
		public InitJosekiDatabase(Joseki jsk)
		{
			this.jsk=jsk;
		}
		
		@Override
		public void run()
		{
			try {
				// Each visited index is removed below, so every step is drawn at most once; with 3
				// steps the loop runs at most three times, taking about 3 s of sleeps.
				List<String> list=jsk.topStepNode.getStepList(getDefaultTransformVariant());
				int error=0;
				Random r=new Random();
				r.setSeed(System.currentTimeMillis());				
				while(!list.isEmpty() && error<100 && !stop.get())
				{
					int index=r.nextInt(list.size());				
					String step=list.get(index);
					String comment=jsk.getComment(step);
					// Steps without a comment are skipped but still removed, and only database
					// failures count toward the limit of 100.
					if(comment!=null && !comment.isEmpty())
					{
						Leaf leaf=jsk.getLetterListLeaf(step);
						// A null leaf is stored as an empty letter list.
						String letterlist=leaf==null?"":leaf.getContents();
						try {
							JosekiCommentDAO.addJosekiComment(step,comment,letterlist);						
						} catch (Exception e) {
							e.printStackTrace();
							error++;
						}						
					}
					list.remove(index);
					// One-second pause between steps; an interrupt is swallowed, so within the
					// loop only stop, the error limit or an empty list ends it.
					try {
						sleep(1000);
					} catch (Exception e) {			
					}					
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	public static void main(String [] argv) throws IOException, ParseException
	{
		// The first argument, when given, names the SGF file; otherwise a fixed path is used.
		init(new File(argv.length > 0 ? argv[0] : "C:\\Workspace\\Weiqi2\\Joseki\\formulary_zxx.sgf"));
		List<String> list=getStepList();
		int num=0;
		int maxLength=0;
		// Prints each step with its 1-based number, then the longest length; for steps "ab" and
		// "abcd" the output ends with MaxLength=4.
		for(String step:list)		
		{
			++num;
			maxLength=Math.max(maxLength,step.length());
			System.out.println(num+"  "+step);
		}
		System.out.println("MaxLength="+maxLength);
	}

}

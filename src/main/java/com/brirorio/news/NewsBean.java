/*
 * Holds one news item for display pages, keeping ids as strings. Each constructor fills a
 * different subset of fields. Unset strings stay "" and unset dates stay null. A String game id of
 * null maps to -1 and is otherwise parsed. getTitle runs the stored title through
 * Tools.removeScriptCode. The date getters return formatted text rather than the Date.
 */
package com.brirorio.news;

import com.brirorio.util.Tools;

import java.util.Date;

public class NewsBean {
	private String id = "";
	private String title = "";
	private String content = "";
	private Date publishTime = null;
	private String userId = "";
	private String clickingRate = "";
	private String photoId = "";
	private String amenderId = "";
	private Date amenderTime = null;
	/**
	 * Defaults to 0 with the no-arg constructor. The String constructors and setter use -1 when no
	 * id is given.
	 */
	private int	gamedetailid;

	public NewsBean() {
	}
	
	public NewsBean(String id, String title, String photoId,int gameid) {
		this.id = id;
		this.title = title;
		this.photoId = photoId;
		this.gamedetailid = gameid;
	}

	/**
	 * A null sgameid becomes -1. Non-numeric text throws NumberFormatException.
	 */
	public NewsBean(String id, String title, String photoId,String sgameid) {
		this.id = id;
		this.title = title;
		this.photoId = photoId;
		if ( sgameid == null)
			this.gamedetailid = -1;
		else	
			this.gamedetailid = Integer.parseInt(sgameid);
	}
	public NewsBean(String id, String title, Date publishTime, String photoId,String sgameid) {
		this.id = id;
		this.title = title;
		this.publishTime = publishTime;
		this.photoId = photoId;
		if ( sgameid == null)
			this.gamedetailid = -1;
		else	
			this.gamedetailid = Integer.parseInt(sgameid);
	}
	public NewsBean(String id, String title, String content, Date publishTime,
			String userId, String clickingRate, String photoId,
			String amenderId, Date amenderTime,int gameid) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.publishTime = publishTime;
		this.userId = userId;
		this.clickingRate = clickingRate;
		this.photoId = photoId;
		this.amenderId = amenderId;
		this.amenderTime = amenderTime;
		this.gamedetailid =gameid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		// The title is stored as given, and filtering happens only on read. The result of the
		// first removeScriptCode pass is fed into a second pass.
		return Tools.removeScriptCode(Tools.removeScriptCode(title));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		 // Formats as four-digit year, two-digit month and two-digit day joined by hyphens. A null
		 // publishTime formats each part as "null".
		 return String.format("%1$tY-%1$tm-%1$td",publishTime);
	}

	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClickingRate() {
		return clickingRate;
	}

	public void setClickingRate(String clickingRate) {
		this.clickingRate = clickingRate;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public boolean hasPhoto() {
		// A photoId of "0" means no photo, so the default "" counts as having one. A null photoId
		// throws NullPointerException.
		return !photoId.equals("0");
	}

	public String getAmenderId() {
		return amenderId;
	}

	public void setAmenderId(String amenderId) {
		this.amenderId = amenderId;
	}

	public String getAmenderTime() {
		return String.format("%1$tY-%1$tm-%1$td",amenderTime);
	}

	public void setAmenderTime(Date amenderTime) {
		this.amenderTime = amenderTime;
	}
	
	public int getGamedetailid() {
		return gamedetailid;
	}

	public void setGamedetailid(int gamedetailid) {
		this.gamedetailid = gamedetailid;
	}

	public void setGamedetailid(String gamedetailid) {
		if ( gamedetailid == null)
			this.gamedetailid = -1;
		else	
			this.gamedetailid = Integer.parseInt(gamedetailid);
	}

	/**
	 * Returns whole hours since publishTime, truncated. For example, 5,400,000 ms elapsed gives
	 * 5400 s, which becomes 1 hour. A null publishTime throws NullPointerException.
	 */
	public int getPublishedHourse(){
		Date now = new Date();
		return (int)((now.getTime() - publishTime.getTime())/1000/3600);
	}
}

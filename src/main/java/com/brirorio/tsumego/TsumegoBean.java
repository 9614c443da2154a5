/*
 * Mutable holder of string fields for one tsumego entry: id, title, description, the tPhoto and
 * rPhoto values, the result, and the upload, click and amender data. Every field starts as an
 * empty string, so a getter returns "" unless a constructor or setter stored something else,
 * including null.
 */
package com.brirorio.tsumego;

public class TsumegoBean {

	private String tsumegoId = "";

	private String title = "";
	
	private String description = "";
	
	private String tPhoto  = "";
	
	private String result = "";
	
	private String rPhoto  = "";

	
	private String uploadId = "";

	private String uploadTime = "";

	private String clickingRate = "";

	private String amenderId = "";

	private String amenderTime = "";

	public TsumegoBean() {

	}

	/**
	 * Fills only tsumegoId and title; every other field keeps its empty default.
	 */
	public TsumegoBean(String tsumegoId, String title) {
		this.tsumegoId = tsumegoId;
		this.title = title;
	}

	/**
	 * photo is stored in tPhoto and photo2 in rPhoto. clickingRate, amenderId and amenderTime are
	 * not set here and stay empty until their setters are called.
	 */
	public TsumegoBean(String tsumegoId, String title, String description, String photo,
			String result, String photo2, String uploadId, String uploadTime) {
		this.tsumegoId = tsumegoId;
		this.title = title;
		this.description = description;
		this.tPhoto = photo;
		this.result = result;
		this.rPhoto = photo2;
		this.uploadId = uploadId;
		this.uploadTime = uploadTime;
	}

	
	public String getTsumegoId() {
		return tsumegoId;
	}

	public void setTsumegoId(String tsumegoId) {
		this.tsumegoId = tsumegoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * By the JavaBeans naming rule, a name whose first two letters are capitals is kept as is, so
     * this property is "TPhoto", not "tPhoto", in expression language.
     */
    public String getTPhoto() {
		return tPhoto;
	}

	public void setTPhoto(String photo) {
		this.tPhoto = photo;
	}
	
	public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Same naming rule as getTPhoto: the bean property is "RPhoto".
     */
    public String getRPhoto() {
        return rPhoto;
    }

    public void setRPhoto(String photo) {
        this.rPhoto = photo;
    }
    
    public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	/**
	 * Held as a plain string, so no date format is checked here.
	 */
	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getClickingRate() {
		return clickingRate;
	}

	public void setClickingRate(String clickingRate) {
		this.clickingRate = clickingRate;
	}

	public String getAmenderId() {
		return amenderId;
	}

	public void setAmenderId(String amenderId) {
		this.amenderId = amenderId;
	}

	public String getAmenderTime() {
		return amenderTime;
	}

	public void setAmenderTime(String amenderTime) {
		this.amenderTime = amenderTime;
	}
}

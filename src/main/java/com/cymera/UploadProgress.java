/*
 * Holds progress figures for one upload that one thread sets and another reads, with every
 * accessor synchronized on the instance so a reader never sees a half-made update. Setters store
 * raw numbers, and getters return them as display strings: sizes in units of 1024*1024, speed
 * divided by 1024, and times in seconds with the suffix 秒.
 */
package com.cymera;

import java.text.DecimalFormat;

public class UploadProgress {
	String nowDoing="Nothing";
	int percent=0;
	double speed=0;
	long uploadedBytes=0;
	long totalbytes=10000000;
	double remaintime=10000000;
	double totaltime=10000000;
	long starttime=System.currentTimeMillis();
	public synchronized void setNowDoing(String nowDoing) {
		this.nowDoing=nowDoing;
		// Besides storing the label, this refreshes the elapsed time as seconds since the object
		// was built, so 2500 ms gives 2.5.
		totaltime=(System.currentTimeMillis()-starttime)/1000.0;
	}
	public synchronized void setPercent(int percent) {
		this.percent=percent;
	}
	public synchronized void setSpeed(double speed) {
		this.speed=speed;
	}
	public synchronized void setUploadedBytes(long uploadedBytes) {
		this.uploadedBytes=uploadedBytes;
	}
	public synchronized void setTotalBytes(long totalBytes) {
		this.totalbytes=totalBytes;
	}
	public synchronized void setRemainTime(double  remainTime) {
		this.remaintime=remainTime;
	}
	public synchronized void setTotalTime(double totalTime) {
		this.totaltime=totalTime;
	}
	public synchronized String getNowDoing() {
		return nowDoing;
	}
	public synchronized String getPercent() {
		return percent+"";
	}
	public synchronized String getSpeed() {
		return new DecimalFormat("##,###,##0.00").format(speed/1024).trim();
	}
	public synchronized String getUploadedBytes() {
		// With grouping and two decimals, 1572864 bytes reads as "1.50".
		return new DecimalFormat("##,###,##0.00").format(uploadedBytes/1024.0/1024.0).trim();
	}
	public synchronized String getTotalBytes() {
		return new DecimalFormat("##,###,##0.00").format(totalbytes/1024.0/1024.0).trim();
	}
	public synchronized String getRemainTime() {
		return new DecimalFormat("##,###,##0.0").format(remaintime).trim()+"秒";
	}
	public synchronized String getTotalTime() {
		return new DecimalFormat("##,###,##0.0").format(totaltime).trim()+"秒";
	}
}

/*
 * Progress record shared between the diff thread and a polling thread; every access goes through a
 * synchronized method.
 */
package com.util.JByteArrayDiff;

/**
 * 処理実行状態を保持します
 */
public class Process {
	int totalsize;
	int offset;
	int percent;
	boolean stop;
	/**
	 * Holds the start timestamp until setStop turns it into elapsed milliseconds.
	 */
	long used_time; //[ms]

	public Process(int totalsize) {
		this.totalsize = totalsize;
		stop = false;
		used_time = System.currentTimeMillis();
	}

	public synchronized void setOffset(int offset) {
		this.offset = offset;
		// Per-mille, rounded; for example, offset 250 of 1000 gives 250.
		percent = (int)((((double)offset * 1000)/totalsize) + 0.5);
	}
	public synchronized void setStop() {
		stop = true;
		used_time = System.currentTimeMillis() - used_time;
	}
	public synchronized boolean isStop() {
		return stop;
	}
	public synchronized int getOffset() {
		return offset;
	}
	public synchronized int getPercent() {
		return percent;
	}
	public synchronized long getUsedtime() {
		return used_time;
	}
}

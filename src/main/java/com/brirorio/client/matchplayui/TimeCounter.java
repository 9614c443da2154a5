/*
 * Counts whole seconds since run began and reports them about once a second to MatchPlayUI, which
 * displays them. The callback is skipped while the UI is refreshing. stopCounter sets a flag that
 * the loop checks, then blocks until the thread has ended.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.client.ui.MatchPlayUI;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeCounter extends Thread {
	private AtomicBoolean stop = new AtomicBoolean(false);

	private AtomicInteger timercount = new AtomicInteger(0);
	
	MatchPlayUI mpu;
	 public TimeCounter(MatchPlayUI mpu) {
		super();
		this.mpu=mpu;
	}
	

	public void stopCounter() {
		stop.set(true);
		// The loop's sleep lasts up to a second, so this wait can take about that long. If the
		// thread was never started, isAlive is false and it returns at once.
		while (this.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}

	public boolean isStop() {
		return stop.get();
	}

	public int getTimerCount() {
		return timercount.get();
	}

	public void run() {

		timercount.set(0);
		long start_time = System.currentTimeMillis();
		while (!stop.get()) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			// The count is measured from the wall clock, not from loop passes, so sleep overruns
			// do not add up. For example, 2.5 s elapsed gives 2.
			int elapseTime = (int) ((System
					.currentTimeMillis() - start_time) / 1000);
			// Checked again after sleeping, so no time is published once a stop has been
			// requested.
			if (!stop.get()) {
				timercount.set(elapseTime);
				
				mpu.displayTime(elapseTime);

				if (!mpu.isRefreshing())
					mpu.timecounter_callback(elapseTime);//此处的代码可由其它类监听器的方式来处理

			}
		}
	}

}

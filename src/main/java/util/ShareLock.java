/*
 * Wraps one ReentrantReadWriteLock and uses only its write side, acquired by lockwrite and
 * released by unlockwrite.
 */
package util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 共享锁：读可共享，写独占。
 */
public class ShareLock {
	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * 独占加锁，timeout为等待的毫秒数，小于0时一直等待。
	 * 
	 * @return 是否得到锁
	 */
	public boolean lockwrite(long timeout) throws InterruptedException {
		if (timeout < 0) {
			lock.writeLock().lockInterruptibly();
			return true;
		}
		// tryLock returns false once the timeout passes.
		return lock.writeLock().tryLock(timeout, TimeUnit.MILLISECONDS);
	}

	public void unlockwrite() {
		// Must be called by the thread that holds the lock, once for each successful lockwrite.
		lock.writeLock().unlock();
	}
}

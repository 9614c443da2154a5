/*
 * Background thread that, once a minute forever, requests garbage collection and finalization six
 * times, yielding the processor between each request.
 */
package com.brirorio.filter;

import java.util.Date;

//定时回收垃圾
class FreememoryThread extends Thread
{
	public FreememoryThread()
	{
		super(new StringBuilder("定时释放内存，回收垃圾 ").append( String.format("%1$tF %1$tT",new Date())).toString());
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			try{Thread.sleep(1*60*1000);}catch(Exception e){}
			for(int i=0;i<6;i++)
			{
				//回收垃圾
				System.gc();
				Thread.yield();
				System.runFinalization();
				Thread.yield();
			}
		}
	}
}

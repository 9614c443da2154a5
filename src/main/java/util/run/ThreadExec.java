/*
 * Relays a child process's console: one thread copies its output to System.out, one copies its
 * error stream to System.err, and one feeds lines from System.in to its input. The constructor
 * only creates the threads, each start method launches one, and main starts all three.
 */
package util.run;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ThreadExec{
	Process process;
	Thread in;
	Thread out;
	Thread err;
	public ThreadExec(Process process){
		this.process = process;
		final InputStream inputStream = this.process.getInputStream();
		final OutputStream outputStream = process.getOutputStream();
		final InputStream errorStream = process.getErrorStream();
		out = new Thread(){
			final byte[] buffer = new byte[1024];
			public void run(){
				try{
					do{
						int count = inputStream.read(buffer);
						// A read of -1 at end of stream falls through to the 10 ms sleep, so the
						// loop runs until an interrupt makes sleep throw and the thread ends.
						if(count > 0){
							String line = new String(buffer,0,count,"us");
							// CRLF pairs are removed only within a single read chunk, so a pair
							// split across two reads survives.
							line = line.replaceAll("\r\n", "");
							System.out.print(line);
							System.out.flush();
						}else Thread.sleep(10);
					}while(true);
				}catch(Exception e){e.printStackTrace();}
			}
		};
		
		err = new Thread(){
			final byte[] buffer = new byte[1024];
			public void run(){
				try{
					do{
						int count = errorStream.read(buffer);
						if(count > 0){
							String line = new String(buffer,0,count);
							System.err.print(line);
							System.err.flush();
						}else Thread.sleep(10);
					}while(true);
				}catch(Exception e){e.printStackTrace();}
			}
		};
		
		in = new Thread(){
			final BufferedReader systemReader = new BufferedReader(new InputStreamReader(System.in));
			public void run(){
				try{
					do{
						String line = systemReader.readLine();
						// The thread ends when System.in is closed, and any exception ends it
						// silently.
						if(line == null) return;
						// Flushing after each line lets the process see each command at once.
						outputStream.write((line+'\n').getBytes());
						outputStream.flush();
					}while(true);
				}catch(Exception e){}
			}
		};
		
	}

	public void startIn(){
		in.start();
	}
	public void startOut(){
		out.start();
	}
	public void startErr(){
		err.start();
	}
	
	public void interuptIn(){
		in.interrupt();
	}
	public void interuptOut(){
		out.interrupt();
	}
	public void interuptErr(){
		err.interrupt();
	}
	
	public static ThreadExec getInstance(String cmd) throws IOException{
		// Runtime.exec splits the command string on whitespace, so no argument can contain a
		// space.
		return new ThreadExec(Runtime.getRuntime().exec(cmd));
	}
	public static void execCMD(String cmd) throws IOException{
		Runtime.getRuntime().exec(cmd);
	}
	public static void main(String[] argv) throws IOException{
		ThreadExec command = ThreadExec.getInstance(System.getProperty("gnugo", "/usr/games/gnugo") + " --mode gtp");
		command.startIn();
		command.startOut();
		command.startErr();
	}
}

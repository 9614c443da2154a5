/*
 * Relays messages between TCP clients on port 8038 as a publish/subscribe switch. A listener
 * thread accepts connections and starts one Subscriper thread for each; that thread reads header
 * blocks in a loop and, depending on the key present, stores an uploaded file, subscribes or
 * unsubscribes the connection, or fans a message out to every connection subscribed to the named
 * resource. The shared subscripertable is locked for every compound change, and fan-outs prune
 * connections whose validate flag is false. Each outgoing write runs on its own thread and locks
 * the receiver's output stream, while two GridTables record subscriptions and delivered messages.
 */
package com.brirorio.client.dao;

import com.brirorio.client.Switch;
import com.brirorio.client.ui.element.GridTable;
import com.brirorio.client.ui.element.GridTable.RowPtr;
import com.brirorio.client.ui.element.Message;
import com.brirorio.util.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class InformationSwitch {
	/**
	 * Maps a resource name or exchange ID to its subscribed connections; callers lock the table
	 * itself because check-then-act steps span several Hashtable calls.
	 */
	static Hashtable<String, List<Subscriper>> subscripertable = new Hashtable<String, List<Subscriper>>();
	static AtomicBoolean running = new AtomicBoolean(false);
	public static void runListner(){
		// Runs before the guard so the tables exist on every call, since the connection threads
		// write to clientTable and informationTable.
		initTable();
		// getAndSet returns the previous value, so only the first call goes on to start a
		// listener.
		if(running.getAndSet(true)) return;
		Message.log("信息","runListner","开始监听,端口：8038");
		new Thread("InformationSwitch监听服务"){
			public void run(){
				try {
					// If binding or accepting throws, the catch below ends this thread while
					// running stays true, so a later call does not start another listener.
					ServerSocket serverSocket = new ServerSocket(8038);
					while(true){
						Socket clientSocket = serverSocket.accept();
						new Subscriper("InformationSwitch处理线程",clientSocket).start();
						Message.log("信息","接受链接",clientSocket.toString());
					}
				} catch (IOException e) {
					Message.log("错误","runListner",e.toString());
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Walks every resource list, so a connection subscribed to three resources receives three
	 * hello headers.
	 */
	public static void castHello(){
		synchronized(subscripertable){
			Enumeration<String> e = subscripertable.keys();
			while(e.hasMoreElements()){
				String r = e.nextElement();
				List<Subscriper> list = subscripertable.get(r);
				if(list != null){
					// The index advances only when nothing was removed, because removal shifts
					// later entries left; with [A invalid, B], A is removed at 0 and B is then
					// checked at 0.
					for(int i=0;i<list.size();){
						Subscriper sub = list.get(i);
						if(sub.validate == false){
							list.remove(i);
							continue;
						}
						sub.sayHello();
						i++;
					}
					if(list.size() == 0){
						subscripertable.remove(r);
					}
				}
			}
		}
	}
	/**
	 * Sends an Update header to every valid subscriber of the resource, including the source
	 * connection itself if it is subscribed.
	 */
	public static void notifyResourceUpdated(String resource,String Argument,Subscriper source){
		synchronized(subscripertable){
			List<Subscriper> list = subscripertable.get(resource);
			if(list != null){
				for(int i=0;i<list.size();){
					Subscriper sub = list.get(i);
					if(sub.validate == false){
						list.remove(i);
						continue;
					}
					sub.sendNotify(resource,Argument,source);
					i++;
				}
				if(list.size() == 0){
					subscripertable.remove(resource);
				}
			}
		}
	}
	/**
	 * Forwards the received header unchanged, already carrying SourceAddr, rather than building a
	 * new one.
	 */
	public static void notifyResourceUpdatedHeader(String resource,String header,Subscriper source){
		synchronized(subscripertable){
			List<Subscriper> list = subscripertable.get(resource);
			if(list != null){
				for(int i=0;i<list.size();){
					Subscriper sub = list.get(i);
					if(sub.validate == false){
						list.remove(i);
						continue;
					}
					sub.sendHeader(resource,header,source);
					i++;
				}
				if(list.size() == 0){
					subscripertable.remove(resource);
				}
			}
		}
	}
	/**
	 * Uses the same delivery as update headers, keyed by the exchange ID instead of a resource
	 * name.
	 */
	public static void notifyExchangeContent(String ExchangeID,String header,Subscriper source){
		synchronized(subscripertable){
			List<Subscriper> list = subscripertable.get(ExchangeID);
			if(list != null){
				for(int i=0;i<list.size();){
					Subscriper sub = list.get(i);
					if(sub.validate == false){
						list.remove(i);
						continue;
					}
					sub.sendHeader(ExchangeID,header,source);
					i++;
				}
				if(list.size() == 0){
					subscripertable.remove(ExchangeID);
				}
			}
		}
	}
	static AtomicInteger subscriperCount = new AtomicInteger(0);
	/**
	 * Thread does not override equals, so contains compares identity; a repeated Request from the
	 * same connection adds no second entry or row.
	 */
	static void addSubscriper(String resource,Subscriper subscriper){
		synchronized(subscripertable){
			List<Subscriper> list = subscripertable.get(resource);
			if(list == null){
				list = new ArrayList<Subscriper>();
				subscripertable.put(resource, list);
			}
			if(list.contains(subscriper) == false){
				list.add(subscriper);
				subscriperCount.incrementAndGet();
				// The row follows the column order of clientTable, and its pointer is kept per
				// resource so unsubscribing or closing can delete it.
				RowPtr row = logClient(resource,subscriper.clientUserName,subscriper.ip,String.format("%1$tF %1$tT", subscriper.connectDate));
				subscriper.setResourceRowptr(resource,row);
			}
		}
	}
	/**
	 * An emptied list stays in the table until a later fan-out or castHello iterates it and
	 * removes the key.
	 */
	static void backSubscriper(String resource,Subscriper subscriper){
		synchronized(subscripertable){
			List<Subscriper> list = subscripertable.get(resource);
			if(list == null ) return;
			list.remove(subscriper);
			deleteClient(subscriper.getResourceRowptr(resource));
		}
	}
	/**
	 * Owns one client socket: run reads and dispatches requests, while the send methods are called
	 * by other connections' threads to write to this socket.
	 */
	static class Subscriper extends Thread{
		public Subscriper(String Name, Socket socket) {
			super(Name+socket.toString());
			this.socket = socket;
			this.connectDate = new Date();
			this.ip = socket.getInetAddress().getHostAddress();
		}
		Socket socket;
		InputStream is;
		OutputStream os; 
		String Name;
		Date connectDate ;
		String clientUserName;
		String ip;
		/**
		 * Stays false until both streams are obtained and is cleared on any read or write failure;
		 * fan-outs drop connections where it is false.
		 */
		boolean validate;
		/**
		 * Holds at most one clientTable row per subscribed resource.
		 */
		Hashtable<String, RowPtr> rowht = new Hashtable<String, RowPtr>();
		public void run(){
			// Captured once so every header read from this peer is tagged with its address.
			String socketAddr = socket.getRemoteSocketAddress().toString();
			try {
				is = socket.getInputStream();
				os = socket.getOutputStream();
				validate = true;
			} catch (Exception e1) {
				validate = false;
				return;
			}
			String header ;
			try {
				while(true){
					header = Helper.readHeaderString(is);
					// Puts the peer address into the header, so forwarded headers identify the
					// sender's address.
					header = Helper.setHeaderKeyValue(header, "SourceAddr", socketAddr, true);
					InformationSwitch.log(header);
					Name = Helper.getHeaderValue(header, "Name");
					// The Name value arrives hex-encoded; senders re-encode it with toHexString
					// when writing the Source key.
					Name = Tools.decHexString(Name);
					clientUserName = Name;
					String upload_file = Helper.getHeaderValue(header, "upload");
					String operation;
					String argument;
					// Keys are tested in a fixed order (upload, Request, Dequest, Notify, update,
					// Exchange), so a header is handled only by the first one it contains; one
					// with none is only logged.
					if(upload_file != null){//接受上传的文件
						// The file's bytes follow the header directly on the same stream.
						long content_length = Helper.getHeaderContentLength(header);
						upload_file = Tools.decHexString(upload_file);
						File dir = null;
						// Plain names go into a per-user folder under upload_cache_location; names
						// starting with ".." resolve against the working directory.
						if(upload_file.startsWith("..") == false){
							dir = new File(Switch.upload_cache_location,Name);
							if(dir.exists() == false) dir.mkdirs();
						}else{
							dir = new File(".") ;
						}
						File file = new File(dir,upload_file);
						File base = upload_file.startsWith("..") ? new File("..") : new File(Switch.upload_cache_location,".");
						// The canonical path must lie strictly below the base directory, so
						// "../a/x.txt" is accepted only if it resolves inside the working
						// directory's parent; otherwise the IOException ends the connection.
						if(file.getCanonicalPath().startsWith(base.getCanonicalPath()+File.separator) == false){
							throw new IOException("upload path not allowed: "+upload_file);
						}
						// A clashing name gets a counter before its first dot: "a.b.txt" becomes
						// "a-2.b.txt", then "a-3.b.txt"; "readme" becomes "readme-2".
						if(file.exists() && upload_file.startsWith("..") == false){//避免重名
							int p = upload_file.indexOf(".");
							if(p<0) p=upload_file.length();
							int num=2;
							String new_filename;
							do {
								new_filename = upload_file.substring(0,p)+"-"+num+upload_file.substring(p);
								file = new File(dir,new_filename);
								num++;
							} while (file.exists());
						}
						File dir1  = file.getParentFile();
						if(dir1.exists() == false) dir1.mkdirs();
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						byte[] bytes = new byte[10*1024];
						long len1 = 0;
						int len2;
						// Reads at most the remaining length so the next header is not consumed;
						// 25,000 bytes arrive as 10,240, 10,240 and 4,520, and a length of 0 reads
						// nothing and leaves an empty file.
						do{
							long toead_length = content_length - len1;
							if(toead_length > bytes.length){
								toead_length = bytes.length;
							}
							len2 = is.read(bytes,0,(int)toead_length);
							// End of stream stops the copy early and keeps the partial file; the
							// next header read then ends the loop.
							if(len2 == -1){
								break;//接受文件中断
							}
							bos.write(bytes, 0, len2);
							len1 += len2;
						}while(len1 < content_length);
						bos.close();
						bytes = null;
						continue;
					}
					operation = Helper.getHeaderValue(header, "Request");
					if(operation != null && operation.isEmpty() == false){
						addSubscriper(operation,this);
						continue;
					}
					operation = Helper.getHeaderValue(header, "Dequest");
					if(operation != null && operation.isEmpty() == false){
						backSubscriper(operation,this);
						continue;
					}
					operation = Helper.getHeaderValue(header, "Notify");
					// Argument may be null; sendNotify leaves it out when null or empty.
					argument = Helper.getHeaderValue(header, "Argument");
					if(operation != null && operation.isEmpty() == false){
						notifyResourceUpdated(operation,argument,this);
						continue;
					}
					operation = Helper.getHeaderValue(header, "update");
					if(operation != null && operation.isEmpty() == false){
						notifyResourceUpdatedHeader(operation,header,this);
						continue;
					}
					operation = Helper.getHeaderValue(header, "Exchange");
					if(operation != null && operation.isEmpty() == false){
						notifyExchangeContent(operation,header,this);
					}
				}
			} catch (IOException e) {
				validate = false;
			} finally {
				// Runs on any exit from the loop, removing this connection's client rows; table
				// entries go at the next fan-out because validate is false.
				close();
			}
			
		}
		/**
		 * Builds a fresh Update header and writes it on a new thread, so the caller holding the
		 * subscripertable lock does not wait on this socket.
		 */
		void sendNotify(final String resource,final String Argument,final Subscriper source){
			new Thread(Name+"-sendNotify"){
				public void run() {
					StringBuilder header = new StringBuilder();
					Helper.addHeaderKeyValue(header,"Update",resource);
					if(Argument != null && Argument.isEmpty() == false){
						Helper.addHeaderKeyValue(header,"Argument",Argument);
					}
					Helper.addHeaderKeyValue(header,"Source",Tools.toHexString(source.Name));
					// Locking the stream keeps headers from concurrent sender threads from
					// interleaving on the wire.
					synchronized (os) {
						RowPtr row = getResourceRowptr(resource);
						try {
							byte[] bytes = header.toString().getBytes();
							os.write(bytes);
							os.flush();
							String source_infor =source.clientUserName+"/"+source.ip;
							String content_infor = "Update: "+resource+((Argument == null||Argument.isEmpty())?"":";Argument: "+Argument);
							// Records the latest delivery in column 4, the "提交" heading of
							// clientTable, on this subscription's row.
							logClientNotify(row,4,String.format("%1$s @%2$tF %2$tT", source_infor+":"+content_infor,new Date()));
							logInformation(source_infor,clientUserName+"/"+ip,content_infor,bytes.length);
							bytes = null;
						} catch (IOException e) {
							Message.log("错误","sendNotify",e.toString());
							// A failed write only flags the connection; it leaves the table at the
							// next fan-out or castHello.
							validate = false;
						}
					}
				};
			}.start();
		}
		
		/**
		 * Same as sendNotify but with an Upload key and without table logging.
		 */
		void sendUpload(final String resource,final String Argument,final Subscriper source){
			new Thread(Name+"-sendNotify"){
				@SuppressWarnings("synthetic-access")
				public void run() {
					StringBuilder header = new StringBuilder();
					Helper.addHeaderKeyValue(header,"Upload",resource);
					if(Argument != null && Argument.isEmpty() == false){
						Helper.addHeaderKeyValue(header,"Argument",Argument);
					}
					Helper.addHeaderKeyValue(header,"Source",Tools.toHexString(source.Name));
					synchronized (os) {
						try {
							byte[] bytes = header.toString().getBytes();
							os.write(bytes);
							os.flush();
							bytes = null;
						} catch (IOException e) {
							validate = false;
						}
					}
				};
			}.start();
		}
		/**
		 * Writes the given header bytes verbatim under the same stream lock.
		 */
		void sendHeader(final String resource,final String header,final Subscriper source){
			new Thread(Name+"-sendHeader:"+resource){
				@SuppressWarnings("synthetic-access") 
				public void run() {
					
					synchronized (os) {
						RowPtr row = getResourceRowptr(resource);
						try {
							byte[] bytes = header.getBytes();
							os.write(bytes);
							os.flush();
							String source_infor =source.clientUserName+"/"+source.ip;
							String content_infor =header;
							logClientNotify(row,4,String.format("%1$s @%2$tF %2$tT", source_infor+":"+content_infor,new Date()));
							logInformation(source_infor,clientUserName+"/"+ip,header,bytes.length);
							bytes = null;
						} catch (IOException e) {
							Message.log("错误","sendHeader",e.toString());
							validate = false;
						}
					}
				};
			}.start();
		}
		/**
		 * A failed hello write clears validate, so unreachable connections are pruned on the next
		 * pass.
		 */
		void sayHello(){
			new Thread(Name+"-sayHello"){
				@SuppressWarnings("synthetic-access")
				public void run() {
					StringBuilder header = new StringBuilder();
					Helper.addHeaderKeyValue(header,"Say","Hello");
					synchronized (os) {
						try {
							os.write(header.toString().getBytes());
							os.flush();
						} catch (IOException e) {
							Message.log("错误","sayHello",e.toString());
							validate = false;
						}
					}
				};
			}.start();
		}
		/**
		 * Closing the socket first and clearing validate keeps fan-outs from picking this
		 * connection again; then every row it still owns is deleted.
		 */
		void close(){
			try {
				socket.close();
			} catch (IOException e) {
			}
			this.validate = false;
			Enumeration<String> e = rowht .keys();
			while(e.hasMoreElements()){
				RowPtr ptr  = rowht.get(e.nextElement());
				deleteClient(ptr);
			}
			rowht.clear();
		}
		/**
		 * Deletes any earlier row for the same resource first, keeping one row per resource per
		 * connection.
		 */
		void setResourceRowptr(String resource,RowPtr row){
			RowPtr row1 = getResourceRowptr(resource);
			if(row1 != null) deleteClient(row1);
			rowht.put(resource, row);
		}
		RowPtr getResourceRowptr(String resource){
			return rowht.get(resource);
		}
	}
	/**
	 * The current day's log stream and its file name; the stream is reopened when the date in the
	 * name changes.
	 */
	static PrintStream ps = null;
	static String PrintStream_File = null;
	static void log(String rec){
		// The file name carries the ISO date, so the first record after midnight closes
		// yesterday's stream and opens a new file in append mode.
		String new_File = String.format("Log %1$tF.txt",new Date());
		if(PrintStream_File == null || new_File.equals(PrintStream_File) == false){
			PrintStream_File = new_File;
			if(ps != null){
				ps.flush();
				ps.close();
			}
			try {
				ps = new PrintStream(new FileOutputStream(new File(PrintStream_File),true));
			} catch (FileNotFoundException e) {
			}
		}
		ps.println(String.format("%1$tF %1$tT: %2$s", new Date(),rec));
	}
	static GridTable clientTable , informationTable;
	/**
	 * Each table is built only on its first call; later calls leave it unchanged.
	 */
	public static void initTable(){
		if(clientTable == null){
			clientTable = new GridTable(new String[]{"连接时间","订阅资源","用户名","IP地址","提交"},false,false,false);
			clientTable.setStyle(0,0x78,0);
			clientTable.setStyle(1,0x96,2);
			clientTable.setStyle(2,0x96,2);
			clientTable.setStyle(3,0x78,2);
		}
		if(informationTable == null){
			informationTable = new GridTable(new String[]{"来源方","接收方","内容","字节数"},true,true,false);
			informationTable.setStyle(0,0x82,0);
			informationTable.setStyle(1,0xc8,2);
			informationTable.setStyle(2,0xc8,2);
			informationTable.setStyle(4,0x64,4);
		}
	}
	/**
	 * Calls initTable so the tables can be fetched before runListner has started.
	 */
	public static GridTable getClientTable(){
		initTable();
		return clientTable;
	}
	public static GridTable getInformationTable(){
		initTable();
		return informationTable;
	}
	static RowPtr logClient(final String resource,final String username,final String ip,final String date){
		 return clientTable.log(date,resource,username,ip);
	}
	static void logClientNotify(RowPtr row,int col,Object content){
		clientTable.updateCell(row,col,content);
	}
	static void deleteClient(RowPtr row){
		clientTable.deleteRow(row);
	}
	static AtomicLong datacount = new AtomicLong(0);
	/**
	 * The two name parameters receive "user/ip" strings for sender and receiver; each CRLF becomes
	 * ";" so "A: 1\r\nB: 2" fits one row as "A: 1;B: 2".
	 */
	static void logInformation(final String username,final String ip,String content,int length){
		int p=0;
		while((p=content.indexOf("\r\n"))>=0){
			content = content.substring(0,p)+";"+content.substring(p+2);
		}
		informationTable.logInfor(username,ip, content, length);
		// datacount is a running total of bytes delivered since start, shown in the status bar.
		Message.setStatusInfor("datacount","交换数据量："+ datacount.addAndGet(length));
	}
}

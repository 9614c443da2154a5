/*
 * Keeps one client connection to the switch host on port 8038 and routes protocol headers in both
 * directions over it. runInvListner starts two threads. One reconnects: it publishes the socket
 * streams, sets validate and resends every counted subscription. The other blocks on incoming
 * headers and gives each header to every live consumer, each on its own thread, as an Update push,
 * a Question, an Answer or another Exchange. Outgoing messages are built on createBaseHeader and
 * handed to sendContent, which writes on its own thread once validate is true. subscribeCounter
 * reference-counts resources, and sessionTable maps SessionIDs to answer handlers.
 */
package com.brirorio.client.dao;

import com.brirorio.client.Configure;
import com.brirorio.client.Main;
import com.brirorio.client.ui.element.LogTable;
import com.brirorio.client.ui.element.Message;
import com.brirorio.client.ui.element.QuestionMessage;
import com.brirorio.match.manman.MatchBean;
import com.brirorio.match.manman.MatchDAO;
import com.brirorio.match.manman.Matchtable;
import com.brirorio.match.manman.MatchtableDAO;
import com.brirorio.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

@SuppressWarnings("all")
public class InformationSwitchClientExecutor {
    
    // 消息的链表，按顺序派发信息
    Vector<InformationConsumer> list = new Vector<InformationConsumer>();
    // 消息的，对应协议Bean
    Hashtable<String, Class<?>> beanHashtable = new Hashtable<String, Class<?>>();

    /**
     * Both streams are replaced on every reconnect, and each is only swapped or used while holding
     * its own lock below.
     */
    InputStream socketInputStream;  // socket的输入流
	OutputStream socketOutputStream;   // socket的输出流

	Object socketInputputStreamLock = new Object(); // socket读取互斥锁
	Object socketOutputputStreamLock = new Object(); // socket输出互斥锁
    // 连接存在状态
    AtomicBoolean validate = new AtomicBoolean(false);  
    // 是否已经运行
    AtomicBoolean running = new AtomicBoolean(false);
    // 日志工具
    static Logger logger = Logger.getLogger(InformationSwitchClientExecutor.class);
    
    /**
     * 运行反向监听
     */
    public void runInvListner() {
    	
    	// 如果已经运行，直接返回
    	if (running.getAndSet(true))
    		return;
    	
    	// 注册几个常用的消息Bean
    	register("MatchBean", MatchBean.class);
    	// These names must match the Bean<n> values written by setHeaderBean, as in
    	// notifyResourceUpdatedMatchBean; getHeaderBean returns null for a name that is not
    	// registered.
    	register("TableBean", Matchtable.class);
    	
    	// 创建一个线程维持正向连接
    	new Thread("InformationSwitchClientExecutor-反向监听") {
    		// Loops forever: connect, publish the streams, then poll validate every second. When a
    		// reader or writer clears validate, it closes the socket and waits three seconds
    		// before reconnecting.
    		public void run() {
    			Socket socket = null;
    			while (true) {
    				try {
						socket = new Socket(Configure.configure.getSwitchHost(), 8038);
						// Taking the read lock waits for any header read in progress on the old
						// stream to release it.
						synchronized (socketInputputStreamLock) {
							socketInputStream = socket.getInputStream();
						}
						synchronized (socketOutputputStreamLock) {
							socketOutputStream = socket.getOutputStream();
						}
						// validate is set before resubscribing because sendContent threads wait on
						// it. reSubscribeAll resends Request for every resource the counter holds.
						validate.set(true);
						reSubscribeAll();
					} catch (IOException e) {
						validate.set(false); // 连接处于休眠状态
					}
    				while (validate.get()) {
    					// 挂起等待协议无效
    					try { Thread.sleep(1000); } catch (Exception ee) { }
					}
    				// 连接无效，关闭后休眠三秒
    				try { socket.close(); } catch (Exception ee) { }
    				// Close failures, including a socket still null after a failed connect, are
    				// swallowed so the loop always reaches the retry delay.
    				try { Thread.sleep(3000); } catch (Exception ee) { }
				}
    		}
    	}.start();
    	
    	// 创建一个线程监听输入流，并解析传递给对应的消息接口
    	new Thread("InformationSwitchClientExecutor-检测输入流") {
    		public void run() {
    			while (true) {
    				try {
						// 如果连接处于睡眠状态，休眠1秒，继续等待
						while (validate.get() == false) {
							try { Thread.sleep(1000);	} catch (Exception ee) { }
						}
						// 监听输入流等待协议头
						String header = null;
						// The lock is held across the blocking read so the reconnect thread cannot
						// swap the stream in the middle of a header.
						synchronized(socketInputputStreamLock) {
							header = Helper.readHeaderString(socketInputStream); // 堵塞读取协议头
						}
						final String theHeader = header;
						// 创建线程异步将协议信息传递到所有注册者那里
						synchronized(list) {
							// i only advances when a consumer is kept, because remove(i) shifts
							// the next consumer into slot i. Invalid consumers release their
							// counted subscription before the header goes to the rest.
							for (int i=0; i<list.size();) {
								final InformationConsumer consumer = list.get(i);
								if (consumer.validate() == false) {
									// 去掉无效的订阅者
									list.remove(i);
									cancell(consumer.requestedResource());
									continue;
								}
								i++; // 每个消费者遍历到
								// One thread per consumer per header, so delivery order is not
								// fixed across consumers or across successive headers.
								new Thread() {
									public void run() { 
										// 获取目标，判断是通知信息还是推送信息
										String resource = Helper.getHeaderValue(theHeader, "Update");
										String source = Helper.getHeaderValue(theHeader, "Source");
										if (resource != null) {
											try {
												// 推送
												Object[] beanArray = getHeaderBeanArray(theHeader);
												if (beanArray != null) {
													consumer.notifyUpdate(resource, beanArray);
													return; 
												}
											} catch (IOException ea) {
												Message.log("错误", "读取Bean", ea.toString());
												ea.printStackTrace();
											}
											String argument = Helper.getHeaderValue(theHeader, "Argument");
											consumer.notifyUpdate(resource, argument, source);
											return;
										}
										
										resource = Helper.getHeaderValue(theHeader, "Exchange");
										if (resource != null) {
											// An Exchange header without a Type is dropped for
											// this consumer.
											String type = Helper.getHeaderValue(theHeader, "Type");
											if (type == null)
												return;
											// 如果是一个问题
											if (type.equals("Question")) {
												processQuestion(resource, theHeader, consumer);											
											}
											// 如果是一个答案
											else if (type.equals("Answer")) {
												processAnswer(resource, theHeader, consumer);												
											}
											else {
												consumer.notifyExchange(resource, theHeader);
											}
											return;
										}
									}
								}.start();
							}
						}
					} catch (Exception e) {
						// Any failure here, such as a broken read, clears validate. The reconnect
						// thread then closes and reopens the socket while this loop waits.
						validate.set(false); // 连接处于休眠状态
						e.printStackTrace();
					}
				}
			}
    	}.start();
    	
    	// 下线之前退订全部订阅
    	Main.addShutdownHook(new Thread("退订信息订单") {
			// Sends Dequest for each counted resource and empties the counter at JVM shutdown.
			public void run() {
				backSubscribeAll();
			}
    	});
    }
    
    // 注册Bean
    public void register(String name, Class<?> clazz) {
    	// Registering an existing name replaces its class.
    	beanHashtable.put(name, clazz);
    }
    
    // 注销Bean
    public void unregister(String name) {
    	beanHashtable.remove(name);
    }
    
    /**
     * Reads the class name from Bean<index> and the payload from BeanContent<index>. The payload
     * is Base64-decoded, unzipped, parsed as JSON and mapped onto the registered class. A missing
     * or unregistered name gives null.
     */
    Object getHeaderBean(String header, int index) throws IOException {
    	String name = Helper.getHeaderValue(header, "Bean" + index);
    	if (name == null)
    		return null;
    	Class<?> clazz = beanHashtable.get(name);
    	if (clazz == null)
    		return null;
    	
    	String beanString = Helper.getHeaderValue(header, "BeanContent" + index);
    	
    	beanString = Helper.unzipBytes(Tools.fromBase64String(beanString));
    	
    	JSONObject jObject = JSONObject.fromObject(beanString);
    	Object bean = JSONObject.toBean(jObject, clazz);
    	
    	return bean;
    }
    
    /**
     * Inverse of getHeaderBean: the bean is turned into JSON, zipped and Base64-encoded into
     * BeanContent<index>, with its registered name in Bean<index>.
     */
    void setHeaderBean(StringBuilder header, int index, String Name, Object bean) throws IOException {
    	
    	Helper.addHeaderKeyValue(header, "Bean" + index, Name);
    	
    	String objString = JSONObject.fromObject(bean).toString();
    	
    	byte[] bytes = Helper.zipString(objString);
    	
    	String string = Tools.toBase64String(bytes);
    	
    	Helper.addHeaderKeyValue(header, "BeanContent" + index, string);
    	
    	bytes = null;
    }
    
    /**
     * A Bean-Count of n gives an n-element array filled from indices 1..n, and unregistered names
     * leave null slots. A missing or empty count returns null, so the dispatcher falls back to
     * Argument.
     */
    Object[] getHeaderBeanArray(String header) throws IOException {
    	String s_count = Helper.getHeaderValue(header, "Bean-Count");
    	if (s_count == null || s_count.isEmpty())
    		return null;
    	int count = Integer.parseInt(s_count);
    	// 每个Bean都需要在协议头中占有字段，数量不可能超过协议头长度
    	if (count < 0 || count > header.length())
    		throw new IOException("Bean-Count 无效: " + s_count);
    	// The count is bounded by the header length; for example, a 300-character header accepts
    	// at most 300 beans.
    	Object[] obj = new Object[count];
    	
    	for (int i=0; i<count; i++) {
    		obj[i] = getHeaderBean(header, i+1);
    	}
    	return obj;
    }
    
    // 注册数据消费者
    public void registerConsumer(InformationConsumer consumer) {
    	// A consumer already in the list, by equals, is ignored, so its resource is counted once.
    	synchronized(list) {
    		if (list.contains(consumer) == false) {
    			list.add(consumer);
    			subscribe(consumer.requestedResource());
    		}
    	}
    }
    
    // 注销数据消费者
    public void unregisterConsumer(InformationConsumer consumer) {
    	synchronized(list) {
    		if (list.contains(consumer)) {
    			list.remove(consumer);
    			cancell(consumer.requestedResource());
    		}
    	}
    }
    
    // 订阅信息
    Hashtable<String, Integer> subscribeCounter = new Hashtable<String, Integer>();
    /**
     * Only the first subscriber to a resource sends Request. For example, three consumers on "X"
     * send one Request and leave the count at 3.
     */
    void subscribe(String resource) {
    	StringBuilder header = createBaseHeader();
		// 订阅
		Helper.addHeaderKeyValue(header, "Request", resource);
		// 订阅
		synchronized(subscribeCounter) {
			Integer num = subscribeCounter.get(resource);
			if (num == null || num == 0) {
				// 首次订阅
				sendContent(header.toString());
				num = 0;
			}
			num++;
			subscribeCounter.put(resource, num);
		}
    }
    
    // 重新订阅，正向连接后
    void reSubscribeAll() {
		// 订阅
		synchronized(subscribeCounter) {
			// Sends one Request per resource regardless of its count, rebuilding the server side
			// after a reconnect.
			Enumeration<String> resourcelist = subscribeCounter.keys();
			while (resourcelist.hasMoreElements()) {
				String resource = resourcelist.nextElement();
		    	StringBuilder header = createBaseHeader();
				Helper.addHeaderKeyValue(header, "Request", resource);
				sendContent(header.toString());
			}
		}
    }
    
    // 退订全部订阅
    void backSubscribeAll() {
		synchronized(subscribeCounter) {
			Enumeration<String> resourcelist = subscribeCounter.keys();
			// 退订全部订阅订单
			while (resourcelist.hasMoreElements()) {
				String resource = resourcelist.nextElement();
		    	StringBuilder header = createBaseHeader();
				Helper.addHeaderKeyValue(header, "Dequest", resource);
				sendContent(header.toString());
			}
			// Clearing means later cancell calls for these resources find no entry and send
			// nothing.
			subscribeCounter.clear();
		}
    }
    
    // 取消订阅
    void cancell(String resource) {
    	// Decrements the reference count. A count of 3 becomes 2 silently, a count of 1 sends
    	// Dequest and drops the entry, and an unknown resource is ignored.
    	synchronized(subscribeCounter) {
			Integer num = subscribeCounter.get(resource);
			if (num == null)
				return;
			if (num == 1) {
				// 取消订阅
		    	StringBuilder header = createBaseHeader();
				Helper.addHeaderKeyValue(header, "Dequest", resource);
				sendContent(header.toString());
			}
			// Counts of 0 or below are also dropped, without sending Dequest.
			if (num <= 1)
				subscribeCounter.remove(resource);
			else {
				num--;
				subscribeCounter.put(resource, num);
			}
		}
    }
    
    // 发送一个资源更新通知
    public void notifyResourceUpdated(String resource) {
    	// A Notify header without Argument.
    	StringBuilder header = createBaseHeader();
		Helper.addHeaderKeyValue(header, "Notify", resource);
		sendContent(header.toString());
    }
    
	// 发送一个资源更新通知
	public void notifyResourceUpdated(String resource, String argument) {
		StringBuilder header = createBaseHeader();
		Helper.addHeaderKeyValue(header, "Notify", resource);
		Helper.addHeaderKeyValue(header, "Argument", argument);
		sendContent(header.toString());
	}
    
	// 发送一个资源更新通知
	@SuppressWarnings("deprecation")
	public void notifyResourceUpdatedMatchBean(String resource, int tableid) {
		// Skips tables that are not found or have a negative match ID. It sends an Update with
		// TableBean as Bean1 and MatchBean as Bean2; any exception is only printed.
		try {
			Matchtable table = MatchtableDAO.getMatchtable(tableid);
			if (table == null || table.getMatchID() < 0)
				return;
			
			MatchBean matchbean = MatchDAO.getMatchByID(table.getMatchID());
			
			StringBuilder header = createBaseHeader();
			Helper.addHeaderKeyValue(header, "Update", resource);
			// This count must agree with the two setHeaderBean calls, since readers fetch indices
			// 1 through the count.
			Helper.addHeaderKeyValue(header, "Bean-Count", "2");
			setHeaderBean(header, 1, "TableBean", table);
			setHeaderBean(header, 2, "MatchBean", matchbean);
			
			sendContent(header.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发送信息交换基类
	public void sendExchangeContent(String resource, String type, String content) {
		// Content is hex-encoded with Tools.toHexString; Exchange and Type stay plain text.
		StringBuilder header = createBaseHeader();
		Helper.addHeaderKeyValue(header, "Exchange", resource);
		Helper.addHeaderKeyValue(header, "Type", type);
		Helper.addHeaderKeyValue(header, "Content", Tools.toHexString(content));
		sendContent(header.toString());
	}
	
	// 上传文件
	public void uploadFile(String filename, File file) {		
		// The header declares the hex-encoded filename and Content-Length. sendContent writes the
		// file bytes straight after the header under the same lock.
		StringBuilder header = createBaseHeader();
		Helper.addHeaderKeyValue(header, "Upload", Tools.toHexString(filename));
		Helper.addHeaderKeyValue(header, "Content-Length", String.valueOf(file.length()));
		sendContent(header.toString(), file);
	}
	
	// 发送问题
	public void sendQuestion(String resource, String SessionID, String toUserID, String question, String ...options) {

		// Options go out as Option-1..Option-n with Option-Count n, which processQuestion reads
		// back in the same order.
		StringBuilder header = createBaseHeader();
		Helper.addHeaderKeyValue(header, "Exchange", resource);
		Helper.addHeaderKeyValue(header, "Type", "Question");
		Helper.addHeaderKeyValue(header, "SessionID", SessionID);
		Helper.addHeaderKeyValue(header, "Question", Tools.toHexString(question));
		Helper.addHeaderKeyValue(header, "toUserID", Tools.toHexString(toUserID));
		
		Helper.addHeaderKeyValue(header, "Option-Count", String.valueOf(options.length));
		for (int i=0; i<options.length; i++) {
			Helper.addHeaderKeyValue(header, "Option-"+(i+1), Tools.toHexString(options[i]));
		}
		
		sendContent(header.toString());
	}
	
	/**
	 * Acts only on the consumer's own resource and on questions addressed to this login name, or
	 * "System" when nobody is logged in. It shows the question, broadcasts the chosen answer as
	 * commentary and sends an Answer to the asker's UserID with the same SessionID.
	 */
	void processQuestion(String resource, String protocolheader, InformationConsumer consumer) {
		// 确定是正确的频道
		if (resource.equals(consumer.requestedResource()) == false)
			return ;
		
		// 确定是自己的问题
		String toUserID = Tools.decHexString(Helper.getHeaderValue(protocolheader, "toUserID"));
		if (toUserID == null || toUserID.equals(Main.getMyself() != null ? Main.getMyself().getLoginName() : "System") == false) {
			return ;
		}
		
		String s_OptionCount = Helper.getHeaderValue(protocolheader, "Option-Count");
		if (s_OptionCount == null) {
			Message.log("错误", "协议头中缺少期望的Option-Count字段", protocolheader);
			return ;
		}
		
		// Same length bound as Bean-Count; a negative or oversized count is logged and the
		// question dropped.
		int optionCount = Integer.parseInt(s_OptionCount);
		// 每个选项都需要在协议头中占有字段，数量不可能超过协议头长度
		if (optionCount < 0 || optionCount > protocolheader.length()) {
			Message.log("错误", "协议头中Option-Count字段无效", protocolheader);
			return ;
		}
		String [] options = new String[optionCount];
		for (int i=0; i<options.length;  i++) {
			options[i] = Tools.decHexString(Helper.getHeaderValue(protocolheader, "Option-"+(i+1)));
		}
		// UserID comes from the asker's base header, so the answer is addressed back to them.
		String fromUserID = Tools.decHexString(Helper.getHeaderValue(protocolheader, "UserID"));
		String sessionID = Helper.getHeaderValue(protocolheader, "SessionID");
		String question = Tools.decHexString(Helper.getHeaderValue(protocolheader, "Question"));
		
		// The answer string and index from the dialog are used for both the commentary and the
		// Answer message.
		QuestionMessage qm = new QuestionMessage("在线问题：来自"+fromUserID, question, options);
		sendCommentary(resource, "对 “"+question+"” 的答复："+qm.getAnswerString());
		sendAnswer(resource, sessionID, fromUserID, question, qm.getAnswerString(), qm.getAnswerIndex());
		
		options = null;
	}
	
	// 发送回答
	void sendAnswer(String resource, String SessionID, String toUserID, String question, String answer, int answerIndex) {
		// These fields mirror what processAnswer reads: SessionID, Question, Answer and
		// AnswerIndex.
		StringBuilder header = createBaseHeader();
		Helper.addHeaderKeyValue(header, "Exchange", resource);
		Helper.addHeaderKeyValue(header, "SessionID", SessionID);
		Helper.addHeaderKeyValue(header, "Type", "Answer");
		Helper.addHeaderKeyValue(header, "Question", Tools.toHexString(question));
		Helper.addHeaderKeyValue(header, "toUserID", Tools.toHexString(toUserID));
		Helper.addHeaderKeyValue(header, "Answer", Tools.toHexString(answer));
		Helper.addHeaderKeyValue(header, "AnswerIndex", String.valueOf(answerIndex));
		
		sendContent(header.toString());
	}
	
	/**
	 * Matches only by SessionID in sessionTable, with no resource check; an absent or unknown
	 * SessionID is ignored. Because the dispatcher calls this once per valid consumer, a
	 * registered session's doOpertion runs once per consumer, each on a new thread.
	 */
	void processAnswer(String resource, final String protocolheader, InformationConsumer consumer) {
		String sessionid = Helper.getHeaderValue(protocolheader, "SessionID");
		if (sessionid == null)
			return;
		final InformationSwitchSession session = sessionTable.get(sessionid);
		if (session == null)
			return;
		final String question = Tools.decHexString(Helper.getHeaderValue(protocolheader, "Question"));
		final String answer = Tools.decHexString(Helper.getHeaderValue(protocolheader, "Answer"));
		final int answerIndex = Integer.parseInt(Helper.getHeaderValue(protocolheader, "AnswerIndex"));
		
		new Thread() {
			
			public void run() {
				session.doOpertion(protocolheader, question, answer, answerIndex);
			}
		}.start();
	}
	
	
	/**
	 * Keyed by the SessionID that sendQuestion sends and the Answer echoes.
	 */
	Hashtable<String, InformationSwitchSession> sessionTable = new Hashtable<String, InformationSwitchSession>();
	
	// 注册会话
	public void registerSession(String uuid, InformationSwitchSession session) {
		synchronized (sessionTable) {
			sessionTable.put(uuid, session);
		}
	}
	// 注销会话
	public void unregisterSession(String uuid) {
		synchronized (sessionTable) {
			sessionTable.remove(uuid);
		}
	}
	
	// 发送评论
	public void sendCommentary(String resource, String comment) {
		// A Commentary exchange carrying this client's Name and UserID.
		sendExchangeContent(resource, "Commentary", comment);
	}
	
    public void sendSystemMessage(String resource, String comment) {
    	// Unlike sendCommentary, Name and UserID are always "System", whoever is logged in.
    	StringBuilder header = createSystemBaseHeader();
		Helper.addHeaderKeyValue(header, "Exchange", resource);
		Helper.addHeaderKeyValue(header, "Type", "Commentary");
		Helper.addHeaderKeyValue(header, "Content", Tools.toHexString(comment));
		sendContent(header.toString());
    }
    
    // 发送协议头
	void sendContent(String content) {
		sendContent(content, null);
	}
	
	
    // 发送数据
	void sendContent(final String content, final File file) {
		// Each call gets its own thread, so concurrent sends have no fixed order. It makes up to
		// three attempts, and each waits up to 60 seconds for validate. If the connection is still
		// down after the wait, the message is dropped without notice.
		new Thread("InformationSwitchClientExecutor-发送数据") {
			public void run() {
				for (int m = 0; m < 3; m++) {
					// 有效验证
					for (int n = 0; n < 60; n++) {
						if (validate.get())
							break;
						try { Thread.sleep(1000); } catch (Exception e) { }
					}
					if (validate.get() == false)
						return;

					synchronized (socketOutputputStreamLock) {
						try {
							// getBytes uses the platform default charset.
							socketOutputStream.write(content.toString().getBytes());
							socketOutputStream.flush();
							if (file != null) {
								final long filelength = file.length();
								LogTable.RowPtr ptr = Message.log("传送", "传送文件: " + file.getPath(), "");
								BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
								byte [] bytes = new byte[10240];
								int len;
								long send_length = 0;
								while ((len = bis.read(bytes)) != -1) {
									socketOutputStream.write(bytes, 0, len);
									// A 25 ms pause per 10240-byte chunk caps throughput near
									// 409600 bytes per second.
									try { Thread.sleep(25); } catch (Exception e) { }
									send_length += len;
									// Progress example: 20480 of 40960 bytes shows "20480B
									// 50.00%".
									Message.log(ptr, "传送", "传送文件: " + file.getPath(),
											String.format("%1$dB %2$.2f%%", send_length,
											(double) send_length * 100 / (double) filelength));
								}
								bis.close();
								bytes = null;
							}
							socketOutputStream.flush();
						} catch (IOException e) {
							// Clearing validate makes the reconnect thread reopen the socket and
							// makes the next attempt wait for it.
							validate.set(false); // 连接有问题,等待重新链接
							logger.error("发送头部数据" + (file != null ? "和文件数据" + file.toString() : ""), e);
						}
					}
					// Success ends the loop; after a failure it retries, up to three attempts in
					// total.
					if (validate.get())
						break;
				}
			}
		}.start();
	}
    
    /**
     * 创建连接基础头部
     */
    static StringBuilder createBaseHeader() {
		// Name is the hex-encoded full name and UserID the hex-encoded login name; both fall back
		// to "System" when no user is logged in.
		StringBuilder header = Helper.addHeaderKeyValue(new StringBuilder(), "Name", Tools.toHexString(Main.getMyself() != null ? Main.getMyself().getAllName() : "System"));
		Helper.addHeaderKeyValue(header, "UserID", Tools.toHexString(Main.getMyself() != null ? Main.getMyself().getLoginName() : "System"));
		return header;
    }
    
    /**
     * 系统头
     */
    static StringBuilder createSystemBaseHeader() {
		StringBuilder header = Helper.addHeaderKeyValue(new StringBuilder(), "Name", Tools.toHexString("System"));
		Helper.addHeaderKeyValue(header, "UserID", Tools.toHexString("System"));
		return header;
    }

}

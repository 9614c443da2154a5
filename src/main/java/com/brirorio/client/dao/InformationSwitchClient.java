/*
 * Exposes static calls that delegate to two InformationSwitchClientExecutor instances: uploadFile
 * goes to executor2, and registration, consumers, sessions and message sending go to executor.
 * Registration and session calls log an info message through Message after delegating.
 */
package com.brirorio.client.dao;

import com.brirorio.client.ui.element.Message;

import java.io.File;

import org.apache.log4j.Logger;

public class InformationSwitchClient {
	static InformationSwitchClientExecutor executor = new InformationSwitchClientExecutor();
	/**
	 * A second instance used only by uploadFile, so file transfers go through a different executor
	 * from all other traffic.
	 */
	static InformationSwitchClientExecutor executor2 = new InformationSwitchClientExecutor();//上传文件用
	static Logger logger = Logger.getLogger(InformationSwitchClient.class);
	public static void runInvListner(){
		// Both executors are started in turn; the success message is logged only if neither call
		// throws.
		executor.runInvListner();
		executor2.runInvListner();
		Message.log("信息","连接信息交换服务器成功","端口：8038");
	}
	public static void register(String name,Class<?> clazz){//注册信息传输类
		executor.register(name,clazz);
		Message.log("信息","注册交换信息类型","Name="+name+",class="+clazz.getSimpleName());
	}
	public static void unregister(String name){//注销信息传输类
		executor.unregister(name);
		Message.log("信息","注销交换信息类型","Name="+name);
	}
	public static void registerConsumer(InformationConsumer consumer){//注册消费者
		executor.registerConsumer(consumer);
		// The logged resource is read from the consumer after it has been registered.
		Message.log("信息","注册消费者","requestedResource="+consumer.requestedResource());
	}
	public static void unregisterConsumer(InformationConsumer consumer){//注销消费者
		executor.unregisterConsumer(consumer);
		Message.log("信息","注销消费者","requestedResource="+consumer.requestedResource());
	}
	public static void registerSession(String uuid,InformationSwitchSession session){//注册会话
		executor.registerSession(uuid,session);
		Message.log("信息","注册会话","UUID="+uuid);
	}
	public static void unregisterSession(String uuid){//注销会话
		executor.unregisterSession(uuid);
		Message.log("信息","注销会话","UUID="+uuid);
	}
	public static void notifyResourceUpdated(String resource){//通知新信息
		executor.notifyResourceUpdated(resource);
	}
	public static void notifyResourceUpdated(String resource,String argument){
		executor.notifyResourceUpdated(resource, argument);
	}
	public static void notifyResourceUpdatedMatchBean(String resource,int tableid){
		executor.notifyResourceUpdatedMatchBean(resource, tableid);
	}
	public static void sendExchangeContent(String resource,String type,String content){//发送数据
		executor.sendExchangeContent(resource, type, content);
	}
	public static void uploadFile(String filename,File file){//上传文件
		executor2.uploadFile(filename, file);
	}
	/**
	 * Varargs options reach the executor as an array, an empty one when no options are given.
	 */
	public static void sendQuestion(String resource,String SessionID,String toUserID,String question,String... options){//试题下发
		executor.sendQuestion(resource, SessionID, toUserID, question, options);
	}
	public static void sendCommentary(String resource,String comment){//点评
		executor.sendCommentary(resource, comment);
	}
	public static void sendSystemMessage(String resource,String comment){//系统消息
		executor.sendSystemMessage(resource, comment);
	}


}

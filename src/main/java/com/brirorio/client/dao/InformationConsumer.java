/*
 * Abstract base for consumers. Subclasses must name the resource they want and answer validate,
 * while the update, exchange, question and answer callbacks default to doing nothing, so a
 * subclass overrides only those it handles.
 */
package com.brirorio.client.dao;

public abstract class InformationConsumer
{
	/** 返回本Consumer要求的资源名称，有HTTP客户连接进来时，Server会调用本方法以确定消息是否要发给本ConsumerS */
	public abstract String requestedResource();

	/** 本Consumer要负责对Server进行认证，客户要对Server进行认证时，Server调用本认证方法 */
	public abstract boolean validate();

	/** Server发布Update消息时，会调用这个接口，本Consumer必须保证自己收到这个消息 */
	@SuppressWarnings("unused")
	public void notifyUpdate(String resource, String argument, String source)
	{
	}

	/** Server发布Update消息时，会调用这个接口，本Consumer必须保证自己收到这个消息 */
	@SuppressWarnings("unused")
	public void notifyUpdate(String resource, Object... bean)
	{
	}

	@SuppressWarnings("unused")
	public void notifyExchange(String resource, String protocolheader)
	{
	}

	@SuppressWarnings("unused")
	public void notifyQuestion(String resource, String protocolheader)
	{
	}
	
	@SuppressWarnings("unused")
	public void notifyAnswer(String resource, String protocolheader)
	{
	}
}

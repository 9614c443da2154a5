/*
 * Callback run with a registered session's decoded Answer fields.
 */
package com.brirorio.client.dao;

public interface InformationSwitchSession {
	
	public void doOpertion(String protocolheader, String question, String answer, int answerIndex);

}

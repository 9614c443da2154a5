/*
 * Asks the opponent, through InformationSwitchClient, to allow taking back the last move. The
 * session registers under a random UUID so the answer comes back to doOpertion. It acts only on
 * the first answer: any answer index other than 2 sends RemoveLastStep2.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.InformationSwitchSession;
import com.brirorio.client.ui.MatchPlayUI;
import com.brirorio.match.manman.Matchtable;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class RegretSession implements InformationSwitchSession {
	MatchPlayUI mpu;
	AtomicBoolean completed;//已经完成了

	public RegretSession(MatchPlayUI mpu) {
		this.mpu=mpu;
		completed=new AtomicBoolean(false);
		
	}

	String sessionid=UUID.randomUUID().toString();
	
	void sendQuestion() {		
		Matchtable table=mpu.getTable();
		// Only a player may ask, and only while the game is unfinished. Otherwise nothing is
		// registered or sent.
		if (!mpu.isPlayer || table.isEnd() )//非下棋方或已经结束的对局不能悔棋
			return;		
		InformationSwitchClient.registerSession(sessionid, this);
		String question="请求悔棋，你是否同意？";
		mpu.sendCommentary(question);
		InformationSwitchClient.sendQuestion(mpu.exchangeresourceid, sessionid, mpu.competitor.getLoginName(), 
				mpu.myself.getAllName() + question, "同意", "不同意");
	}


	@Override
	public void doOpertion(String header, String question, String answer,int answerIndex) {
		// getAndSet makes the first call win. Later answers to the same session return before
		// unregistering or acting.
		if(completed.getAndSet(true))
			return;
		InformationSwitchClient.unregisterSession(sessionid);
		
		if(answerIndex == 2)
			return;

		mpu.sendCommentary("悔棋处理");
		mpu.sendCommand("RemoveLastStep2", false);
		
	}

}

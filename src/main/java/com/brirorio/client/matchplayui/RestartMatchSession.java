/*
 * Proposes a new game to the opponent once the current one has ended. It registers under a random
 * UUID session id so the answer is routed to doOpertion. The first answer alone counts: answer
 * index 2 does nothing, and any other index restarts the match.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.InformationSwitchSession;
import com.brirorio.client.ui.MatchPlayUI;
import com.brirorio.match.manman.Matchtable;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class RestartMatchSession implements InformationSwitchSession{
		MatchPlayUI mpu;
		AtomicBoolean completed;//已经完成了

		public RestartMatchSession(MatchPlayUI mpu) {
			this.mpu=mpu;
			completed=new AtomicBoolean(false);
			
		}

		String sessionid=UUID.randomUUID().toString();
		
		public void sendQuestion() {		
			Matchtable table=mpu.getTable();
			// Unlike a take-back request, a restart may only be proposed after the game has ended,
			// and only by a player.
			if (!mpu.isPlayer || !table.isEnd() )//对局没有结束，不经许重开
				return;		
			InformationSwitchClient.registerSession(sessionid, this);
			String question="重开一局，如何？";
			String[] options={"同意","不同意"};
			mpu.sendCommentary(question);	
			InformationSwitchClient.sendQuestion(mpu.exchangeresourceid, sessionid, mpu.competitor.getLoginName(), 
					mpu.myself.getAllName() + question, options);
			options=null;
		}


		@Override
		public void doOpertion(String header, String question, String answer,int answerIndex) {
			// The flag flips once, so a repeated or late answer cannot restart the match twice.
			if(completed.getAndSet(true))
				return;
			InformationSwitchClient.unregisterSession(sessionid);
			
			if(answerIndex == 2)
				return;
			mpu.sendCommentary("重开新局");
			mpu.restartMatch();
			
		}
}

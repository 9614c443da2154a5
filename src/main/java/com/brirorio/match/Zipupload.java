/*
 * Runs MatchService.uploadMatchFromZipFile on its own thread and stores either the result text or
 * the exception text in Progress under "UPLOADRESULT" plus the user ID, where another request can
 * read it.
 */
package com.brirorio.match;

import com.brirorio.database.ExceptionLog;
import com.util.progress.Progress;

import java.io.InputStream;

class Zipupload extends Thread {
	InputStream is;
	int userid;
	int GameID;
	int NationID;
	int Playerclass;

	public Zipupload(InputStream is, int userid, int GameID, int NationID, int Playerclass ) {
		this.is = is;
		this.userid= userid;
		this.GameID=GameID;
		this.NationID=NationID;
		this.Playerclass=Playerclass;
	}

	public void run() {
		try {
			String result = MatchService.uploadMatchFromZipFile(is, userid,
					GameID,
					NationID, 
					Playerclass);
			// The key depends only on the user ID, so a later upload by the same user overwrites
			// the earlier result.
			Progress.setProgressInfor("UPLOADRESULT"+ userid, "Result", 
					result, 0, 100);
		} catch (Exception e) {
			ExceptionLog.log(e);
			Progress.setProgressInfor("UPLOADRESULT"+ userid, "Exception", 
					e.toString(), 0, 100);
		}
	}

}

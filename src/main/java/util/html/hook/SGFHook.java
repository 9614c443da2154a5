/*
 * Page hook that hands a fetched page's text, its extension and the user id to
 * MatchService.uploadMatchFromString and returns that call's string result.
 */
package util.html.hook;

import com.brirorio.match.MatchService;

import java.io.Serializable;

import util.html.Pagehook;

public class SGFHook implements Pagehook,Serializable {
	private static final long serialVersionUID = 2923488019648774233L;
	
	@Override
	public String handle(String htmlURL,String sgfhtml,String html_ext, int userid) {
		return MatchService.uploadMatchFromString(sgfhtml,html_ext,userid);
	}
}

/*
 * Connects a MatchPlayUI to the information exchange layer. It requests the UI's
 * exchangeresourceid and stays valid while the UI has a panel and reports itself valid. Incoming
 * notifications become board refreshes or commentary entries, and those for any other resource are
 * ignored.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.client.dao.Helper;
import com.brirorio.client.dao.InformationConsumer;
import com.brirorio.client.ui.MatchPlayUI;
import com.brirorio.match.manman.MatchBean;
import com.brirorio.match.manman.Matchtable;
import com.brirorio.util.Tools;

public class MatchPlayInformationConsumer extends InformationConsumer {
	
	public MatchPlayInformationConsumer(MatchPlayUI matchPlayUI) {
		
		mpu = matchPlayUI;
	}

	MatchPlayUI mpu;

	
	@Override
	public void notifyUpdate(String resource, String argument, String source) {
		
		if(!resource.equals(mpu.exchangeresourceid))
			return;
		
		mpu.refreshMatchBoard();
	}

	@Override
	public boolean validate() {

		if (mpu.getPanel() != null && mpu.isValidate()) {

			return true;
		}

		return false;
	}

	@Override
	public String requestedResource() {
		
		return mpu.exchangeresourceid;
	}

	@Override
	public void notifyExchange(String resource, String protocolheader) {
		
		if(!resource.equals(mpu.exchangeresourceid))
			return;
		
		// 解析协议头
		
		String exchangetype = Helper.getHeaderValue(protocolheader,"Type");
		
		// Only headers whose Type is Commentary are handled, and a missing Content drops the
		// message.
		if(exchangetype == null)
			return ;
		
		if(!exchangetype.equals("Commentary"))
			return ;
		
		String content = Helper.getHeaderValue(protocolheader,"Content");
		
		String LoginName = Helper.getHeaderValue(protocolheader,"UserID");
		
		String Name = Helper.getHeaderValue(protocolheader,"Name");
		
		if(content == null)
			return ;
		
		// Content, UserID and Name arrive hex-encoded and are decoded with Tools.decHexString; an
		// absent UserID or Name stays null.
		if(content != null)
			content = Tools.decHexString(content);
	
		if(LoginName != null)
			LoginName = Tools.decHexString(LoginName);
		
		if(Name != null)
			Name = Tools.decHexString(Name);
		
		// Appends the entry and scrolls the commentary to it.
		mpu.clientCommentary.log(Name,content);
		
		mpu.clientCommentary.seekLast();
	}

	@Override
	public void notifyUpdate(String resource, Object... bean) {
		
		// Expects exactly two non-null beans, a Matchtable followed by a MatchBean; anything else
		// is ignored.
		if(bean.length != 2)
			return ;
		
		if(bean[0] == null || bean[1] == null)
			return ;
		
		Matchtable table = null;

		if (bean[0] instanceof Matchtable)
			table = (Matchtable) bean[0];
		else
			return ;

		MatchBean matchbean = null;
		
		if (bean[1] instanceof MatchBean)
			matchbean = (MatchBean) bean[1];
		else
			return ;
		
		mpu.refreshMatchBoard(table, matchbean);
	}
}

/*
 * Passes server notifications to a MatchInlivePlayUI, acting only on its exchangeresourceid. An
 * update for that resource makes the UI refresh its match board. An exchange whose Type header is
 * Commentary has its hex-encoded header values decoded, and the content goes into the UI's
 * commentary log, which then scrolls to the last entry. validate reports false once the UI has no
 * panel or is no longer valid.
 */
package com.brirorio.client.matchinlive;

import com.brirorio.client.dao.Helper;
import com.brirorio.client.dao.InformationConsumer;
import com.brirorio.client.ui.MatchInlivePlayUI;
import com.brirorio.util.Tools;

public class MatchPlayinliveInformationConsumer extends InformationConsumer {
	
	MatchInlivePlayUI mpu;
	
	public MatchPlayinliveInformationConsumer(MatchInlivePlayUI mpu) {
		this.mpu=mpu;
	}
	
	public void notifyUpdate(String resource, String argument,String source)	{
		if (!resource.equals(mpu.exchangeresourceid)) return ;
		else mpu.refreshMatchBoard();
	}
	
	public void notifyUpdate(String resource, Object... bean) {
	}
	
	public boolean validate() 
	{
		if (mpu.getPanel() == null || !mpu.isValidate())
			return false;
		else
			return true;
	}
	
	public String requestedResource() 
	{
		return mpu.exchangeresourceid;
	}
	

	
	public void notifyExchange(String resource, String protocolheader) 
	{
		if (!resource.equals(mpu.exchangeresourceid)) return ;
		// Header values are read by name from the protocol header with Helper.getHeaderValue.
		String exchangetype=Helper.getHeaderValue(protocolheader,"Type");
		if (exchangetype!=null && exchangetype.equals("Commentary")) {
			String content=Helper.getHeaderValue(protocolheader,"Content");
			String LoginName=Helper.getHeaderValue(protocolheader,"UserID");
			String Name=Helper.getHeaderValue(protocolheader,"Name");
			if (content==null) return;
			if (content!=null) content=Tools.decHexString(content);
			if (LoginName!=null) LoginName=Tools.decHexString(LoginName);
			if (Name!=null) Name=Tools.decHexString(Name);
			
		    // Name is passed through as null when the Name header is absent.
		    mpu.clientCommentary.log(Name, content);
		    mpu.clientCommentary.seekLast();
		}
	}
}

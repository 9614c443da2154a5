/*
 * Wraps a Gostep with its position in the move sequence and its capture links (the moves it
 * captured and the move that captured it), which ChessStepList fills in; mapmd5 is only stored.
 */
package com.brirorio.util.image;

import com.brirorio.chessmanual.Gostep;

import java.util.List;

public class ChessStep extends Gostep
{
	List<ChessStep> eatinglist = null;
    public ChessStep eatedby=null;
    int index = 0;
    
    String mapmd5;
    
	public List<ChessStep> getEatinglist() {
		return eatinglist;
	}
	public void setEatinglist(List<ChessStep> eatinglist) {
		this.eatinglist = eatinglist;
	}
	public ChessStep getEatedby() {
		return eatedby;
	}
	public boolean isEated() {
		
		if(eatedby!=null) return true;
		return false;
	}
	public void setEatedby(ChessStep eatedby) {
		this.eatedby = eatedby;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * Copies colour, coordinates and comment from the Gostep, and the capture links start empty.
	 */
	public ChessStep(Gostep go,int index)
	{
		super(go.getC(),go.getX(),go.getY());
		this.index = index;
		
		Comment = go.getComment();
	}
	public String getMapmd5() {
		return mapmd5;
	}
	public void setMapmd5(String mapmd5) {
		this.mapmd5 = mapmd5;
	}

}

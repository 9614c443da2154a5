/*
 * Shows the live-match room as a scrolling grid of table tiles and keeps it in step with
 * Responser.getAllMatchinlive. The constructor builds the panel and starts
 * RefreshInliveRoomThread, which waits one second and then calls refreshRoom every 30 seconds
 * until close sets the flag. refreshRoom compares the fetched matches with tablePanelht by id:
 * existing tiles are refreshed, new ones are created and added, and ids no longer listed are
 * removed, with every change to roomPanel posted to the Swing event thread. Clicking a tile opens
 * that match through MatchinliveViewUI.openOnMainWindow.
 */
package com.brirorio.client.ui;

import com.brirorio.client.dao.Responser;
import com.brirorio.client.ui.element.TableLayout;
import com.brirorio.client.util.ImageLoader;
import com.brirorio.match.inlive.MatchInliveBean;
import com.brirorio.util.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class MatchinliveroomUI
{
	static Logger logger = org.apache.log4j.Logger.getLogger(MatchinliveroomUI.class);
	
	JPanel roomPanel = null;
	JScrollPane roomPane = null;
	
	/**
	 * Tiles keyed by match id; entries are added and removed only in refreshRoom, on the polling
	 * thread.
	 */
	Hashtable<Integer, TablePanel> tablePanelht = new Hashtable<Integer, TablePanel>();
	
	/**
	 * Volatile so the polling thread sees a close made from another thread.
	 */
	volatile boolean closed = false;
	
	/**
	 * Ends the polling thread after its current cycle.
	 */
	public void close()
	{
		closed = true;
	}
	
	public MatchinliveroomUI()
	{
		roomPanel = new JPanel();
		TableLayout clayout = new TableLayout();
		clayout.setAlignment(0);
		clayout.setHgap(2);
		clayout.setVgap(2);
		roomPanel.setLayout(clayout);
		roomPanel.setBackground(Color.white);

		roomPane = new JScrollPane(roomPanel);
		roomPane.setLayout(new ScrollPaneLayout());
		// Scrolls 20 pixels per wheel or arrow step.
		roomPane.getVerticalScrollBar().setUnitIncrement(20);
		
		new RefreshInliveRoomThread().start();
	}
	
	public void refreshRoom() throws IOException
	{
		List<MatchInliveBean> list = Responser.getAllMatchinlive();
		// A snapshot of the known ids; each id still present in the fetched list is struck off, so
		// whatever remains belongs to stale tiles.
		ArrayList<Integer> mbidlist = new ArrayList<Integer>();
		for (Enumeration<Integer> e = tablePanelht.keys(); e.hasMoreElements(); ) 
			mbidlist.add(e.nextElement());
		
		// With more than 16 matches, new tiles are 60 pixels high instead of 80; existing tiles
		// keep their size.
		final boolean minsize = list.size() > 16;
		
		for(MatchInliveBean mb: list)
		{
			TablePanel tablePanel = tablePanelht.get(mb.getID());
			if( tablePanel != null ) 
			{
				tablePanel.refresh(mb);
			}
			else
			{
				tablePanel = new TablePanel(mb, minsize);
				tablePanel.setBackground(roomPanel.getBackground());
				tablePanelht.put(mb.getID(), tablePanel);
				final TablePanel addedPanel = tablePanel;
				// The map is updated at once on the polling thread, while adding the tile to the
				// visible panel is deferred to the event thread.
				SwingUtilities.invokeLater( new Runnable()
				{
					public void run() 
					{
						roomPanel.add(addedPanel);
						roomPanel.revalidate();
						roomPanel.repaint();
					}
				});
			}
			// The cast selects remove(Object) rather than remove(int index).
			mbidlist.remove((Integer)mb.getID());
		}
		
		/* 删除不用的 */
		for(Integer id: mbidlist)
		{
			final TablePanel tablePanel = tablePanelht.remove(id);
			SwingUtilities.invokeLater( new Runnable()
			{
				public void run() 
				{
					roomPanel.remove(tablePanel);
					roomPanel.revalidate();
					roomPanel.repaint();
				}
			});
		}
	}	
	
	/**
	 * One table tile: black player's name, table picture and white player's name in a FlowLayout.
	 */
	class TablePanel extends JPanel
	{
		
		private final long serialVersionUID = -2188489348473261716L;
		MatchInliveBean mb;
		JLabel leftPlayerLable, rightPlayerLable,
		       tablepicture;
		final String table_empty_black = "/images/table_empty.png";
		final String table_empty = "/images/table_empty2.png";
		final String table_leftready = "/images/table_leftready.png";
		final String table_rightready = "/images/table_rightready.png";
		final String table_allready = "/images/table_allready.png";
		final String table_started_bw = "/images/table_started_bw.png";
		final String table_started_wb = "/images/table_started_wb.png";
		Font mFont = new Font("宋体", Font.PLAIN, 12);
		/**
		 * Scale factor passed to ImageLoader.get for every table picture.
		 */
		double ratio=0.5;
				
		public TablePanel(MatchInliveBean mb, boolean minsize) throws IOException
		{			
			this.mb = mb;
			FlowLayout layout = new FlowLayout();
			setLayout(layout);
			
			leftPlayerLable = new JLabel();
			rightPlayerLable = new JLabel();
			leftPlayerLable.setFont(mFont);
			rightPlayerLable.setFont(mFont);
			
			tablepicture = new JLabel();
			tablepicture.setIcon(new ImageIcon(ImageLoader.get(table_empty, ratio)));
			add(leftPlayerLable);
		    add(tablepicture);
		    add(rightPlayerLable);
		    
		    addTableEventHandler(tablepicture, mb.getID());
		    
	        refresh(mb);
	        // All tiles are 180 pixels wide; the height follows the minsize flag from refreshRoom.
	        super.setPreferredSize(new Dimension(180, minsize ? 60: 80));
	        
		}
				
		/**
		 * The picture depends on seat ids, with a negative id meaning an empty seat. Black empty
		 * and white positive gives rightready, black filled and white empty gives leftready, and
		 * both filled gives allready, or started_bw when the match id is positive; any other case
		 * keeps table_empty.
		 */
		public void refresh(MatchInliveBean mb2) throws IOException
		{
			this.mb = mb2;
			
			String table_image = table_empty;
			if( mb.getBlackPlayerID() < 0 &&  mb.getWhitePlayerID() > 0 )
				table_image = table_rightready;
			if( mb.getBlackPlayerID() >= 0 &&  mb.getWhitePlayerID() < 0 )
				table_image = table_leftready;
			if( mb.getBlackPlayerID() >= 0 &&  mb.getWhitePlayerID() >= 0 ) {
				table_image = table_allready;
				if( mb.getID() > 0 )
					table_image = table_started_bw;
			}
			
			final BufferedImage image = ImageLoader.get(table_image, ratio);
			// The table number is drawn in red at the bottom-left corner of the loaded image.
			Graphics2D g = image.createGraphics();
			
			
			TextLayout tl = new TextLayout(String.valueOf(mb.getID())+"号桌", new Font("宋体", Font.PLAIN, 13), g.getFontRenderContext());
			g.setColor(Color.red);
			tl.draw(g, 1, image.getHeight() - 1);
			g.dispose();
						
			// Icon and label updates are posted to the event thread because refresh is also called
			// from the polling thread.
			SwingUtilities.invokeLater( new Runnable()
			{
				public void run() 
				{
					tablepicture.setIcon(new ImageIcon(image));
					// An empty seat shows a placeholder; a name is shortened by Tools.cutDBString
					// to a length of 10.
					leftPlayerLable.setText(mb.getBlackPlayerID() < 0? "[空位]":Tools.cutDBString(mb.getBlackPlayerName(), 10));
					rightPlayerLable.setText(mb.getWhitePlayerID() < 0? "[空位]":Tools.cutDBString(mb.getWhitePlayerName(), 10));				
				}
			});
			
		}

	}
		
	/**
	 * Catching Throwable around each refresh keeps one failed fetch from ending the polling loop.
	 */
	class RefreshInliveRoomThread extends Thread
	{
    public RefreshInliveRoomThread() 
    {	  super("RefreshInliveRoomThread");  }

    public void run()
    {
    	try { Thread.sleep(1000); }
    	catch (Exception e){}
    	
			while(!closed) 
			{
				try { MatchinliveroomUI.this.refreshRoom(); }
				catch(Throwable e)
				{
					logger.error( "定时刷新棋室", e );
				}
				
				try { Thread.sleep(30000); }
		    	catch (Exception e){}
			}
    }
  }
	
	// ========================================================================
	public JScrollPane getComponent() 
	{
		return roomPane;
	}
	
	/**
	 * LabelPanel can be set two value
	 * */
	class LabelPanel extends JPanel {
		
		private final long serialVersionUID = -7871352550515271743L;
		JLabel leftPlayerLable, rightPlayerLable;

		public LabelPanel(String prompt, int width, int height) {
			
			if( prompt != null && prompt.isEmpty() == false )
				if( ! ( prompt.endsWith("：") || prompt.endsWith(":") ) )
					prompt = prompt + "：";
			setLayout(null);
			leftPlayerLable = new JLabel(prompt);			
			rightPlayerLable = new JLabel();
			add(leftPlayerLable);
			add(rightPlayerLable);
			leftPlayerLable.setLocation(5, 5);
			leftPlayerLable.setSize(65, 20);
			leftPlayerLable.setHorizontalAlignment(JLabel.RIGHT);

			rightPlayerLable.setLocation(70, 5);
			rightPlayerLable.setSize(width - 75, 20);
			super.setPreferredSize(new Dimension(width, height));
		}

		public void setInfor(String infor) {
			rightPlayerLable.setText(infor);
		}
	}
	
	/**
	 * Only a left-button click opens the match.
	 */
	public void addTableEventHandler(JLabel label, final int mbid)
	{
		label.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					MatchinliveViewUI.openOnMainWindow(mbid);
				}
			}
		});
	}
}

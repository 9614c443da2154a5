/*
 * Builds a fixed 357x525 information panel for a live match on top of MatchPlayInforPanel. initGUI
 * places, in absolute pixels, a title image, two avatars, two drawn go stones, name labels, rows
 * of brown captions with light-brown values for rule, result, captures and move count, and a
 * message table. refresh copies current values from mpu into whichever inherited labels exist.
 * setInfor appends lines to the table. The set*Label helpers each create a label, size it,
 * position it and add it. getWeiqiMan and map11 render the stone icons.
 */
package com.brirorio.client.matchinlive;

import com.brirorio.client.matchplayui.MatchInformation;
import com.brirorio.client.ui.element.GridTable;
import com.brirorio.client.ui.element.MatchPlayInforPanel;
import com.brirorio.client.util.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class InliveInforBoardPretty extends MatchPlayInforPanel {
	private static final long serialVersionUID = -2376941293854522673L;
	
	JLabel title_bar; // 标题栏
	Dimension 		dim;

	public InliveInforBoardPretty(MatchInformation mpu)
	{
		// This overload passes true as the total flag.
		super(mpu,true);		
	}
	
	public InliveInforBoardPretty(MatchInformation mpu,boolean total)
	{
		super(mpu, total);
	}

	public void initGUI()
	{
		setLayout(null);
		
		// 背景色
		setBackground(new Color(0xbb,0xad,0x90));
		setOpaque(true);
		

		title_bar=setPictureLabel("/images/ui/play_03.png", 0, 0, 357, 108);
		// 头像
		setPictureLabel("/images/emo003.gif",26,128,50,50);
		setPictureLabel("/images/emo013.gif",26,198,50,50);
		
		 // Colour 1 draws a black stone; 2, like any value other than 1, draws a white one.
		 setManPictureLabel(1, 300,130, 40);
		 setManPictureLabel(2, 300,200, 40);
		
		blackname=setLabel("",84,133,200,20);
		whitename=setLabel("",84,203,200,20);
		
		// Rows start at y=263 and are each 25 pixels high.
		int yloc=263;
		final int label_width=60;
		final int label_height=25;
		
		
		
		setBrownLabel("规则",0,yloc,label_width,label_height);
		// The width works out to 177-179+180-60 = 118, so this value spans x 60 to 178 and meets
		// the result caption.
		rule=setLightBrownLabel("",label_width,yloc,355/2-179+180-label_width,label_height);
		
		setBrownLabel("结果",178,yloc,label_width,label_height);
		// Here the width is 179-180+180-60 = 119, so the value spans x 238 to 357.
		result=setLightBrownLabel("黑中盘胜",178+label_width,yloc,359/2-180+180-label_width,label_height);
		
		setBrownLabel("黑方吃子",0,yloc+25,label_width,label_height);
		blackchizi=setLightBrownLabel("",label_width,yloc+25,355/2-179+180-label_width,label_height);
		setBrownLabel("白方吃子",178,yloc+25,label_width,label_height);
		whitechizi=setLightBrownLabel("",178+label_width,yloc+25,359/2-180+180-label_width,label_height);
		setBrownLabel("落子手数",0,yloc+50,label_width,label_height);
		handnumber=setLightBrownLabel("",label_width,yloc+50,357-label_width,label_height);
		
		setBrownLabel("信息",0,yloc+75,label_width,25);
		// A caption-coloured filler from y=363 with height 162 fills the left column down to the
		// panel bottom at 525.
		setBrownLabel("",0,yloc+100,label_width,425-yloc);
		
		// The table starts at y=338 and is 187 pixels high, so it also ends at 525.
		inforTable=addGridTableComponent(label_width, yloc+75, 357-label_width, 450-yloc,true);
		
		
		// Setting all four sizes keeps parent layouts from stretching or shrinking the panel.
		dim=new Dimension(357,525);
		setSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
		setMinimumSize(dim);
	}
	
	public Dimension getFixSize(){return dim;}
	
	public void refresh(boolean updateTime) 
	{
		// initGUI here never creates status, blackTurn or whiteTurn, so the null checks skip those
		// labels unless something else assigns them.
		if (blackname != null) blackname.setText(mpu.getBlackName());
		if (whitename != null) whitename.setText(mpu.getWhiteName());
		if (rule != null) rule.setText(mpu.getTieString());
		if (result != null) result.setText(mpu.getResultString());
	
		int handnum=mpu.getHandNumber();
		if (handnumber != null) handnumber.setText(""+handnum+" 手");
	
		int blackchizi_num=mpu.getBlackChizi();
		int whitechizi_num=mpu.getWhiteChizi();
		if (blackchizi != null) blackchizi.setText(""+blackchizi_num);
		if (whitechizi != null) whitechizi.setText(""+whitechizi_num);
		// status
		String statusString=mpu.getStatusString();
		if (status != null) status.setText(statusString);
		
		if (blackTurn != null) blackTurn.setText(mpu.isBlackTurn()?"★":"");
		// Only one of the two turn labels gets the star, the one for the side to move.
		if (whiteTurn != null) whiteTurn.setText(mpu.isBlackTurn()?"":"★");
		
	}
	
	JLabel setManPictureLabel(int color, int x,int y,int width){
		JLabel pic=new JLabel();
		try
		{
			// The stone is drawn over the panel background so its square corners blend in; if
			// drawing fails, the label is still placed without an icon.
			BufferedImage bi=getWeiqiMan(width,color,getBackground());
			pic.setIcon(new ImageIcon(bi));
		}
		catch (Exception e){}
		pic.setSize(width,width);
		pic.setLocation(x,y);
		add(pic);
		return pic;
	}
	
	JLabel setPictureLabel(String imagefile,int x,int y,int width,int height)
	{
		JLabel pic=new JLabel();
		try
		{
			BufferedImage bi=ImageLoader.get(imagefile);
			if (bi!=null) {
				// scale the image to the label size
				if (bi.getWidth()!=width || bi.getHeight()!=height) {
					BufferedImage bi0=new BufferedImage(width, height,
							bi.getType()==BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bi.getType());
					Graphics2D g2=bi0.createGraphics();
					g2.drawImage(bi, 0, 0, width, height, 0, 0, bi.getWidth(), bi.getHeight(), null);
					g2.dispose();
					bi=bi0;
				}

				pic.setIcon(new ImageIcon(bi));
			}

		}
		catch (Exception e){}
		pic.setSize(width,height);
		pic.setLocation(x,y);
		add(pic);
		return pic;
	}
	
	JLabel setLabel(String text,int x,int y,int width,int height){

		JLabel pic=new JLabel(text);
		pic.setSize(width,height);
		pic.setLocation(x,y);
		add(pic);
		return pic;
	}
	
	JLabel setBrownLabel(String text,int x,int y,int width,int height){
		JLabel pic=new JLabel(text);
		pic.setSize(width,height);
		pic.setLocation(x,y);
		add(pic);
		pic.setBackground(new Color(153,111,69));
		pic.setOpaque(true);
		pic.setHorizontalAlignment(SwingConstants.RIGHT);
		pic.setVerticalAlignment(SwingConstants.CENTER);
		pic.setFont(new Font("宋体",Font.PLAIN,12));
		return pic;
	}
	
	JLabel setLightBrownLabel(String text,int x,int y,int width,int height){

		JLabel pic=new JLabel(text);
		pic.setSize(width,height);
		pic.setLocation(x,y);
		add(pic);
		
		pic.setBackground(new Color(167,153,124));
		pic.setOpaque(true);
		pic.setHorizontalAlignment(SwingConstants.CENTER);
		pic.setVerticalAlignment(SwingConstants.CENTER);
		pic.setFont(new Font("宋体",Font.PLAIN,12));
		return pic;
	}
	
	GridTable addGridTableComponent(int x,int y,int width,int height,boolean endline){
		
		GridTable gTable=new GridTable(new String[]{"消息"},true,true,false);
		add(gTable.getComponent());		
		gTable.setStyle(SwingConstants.CENTER, 120, SwingConstants.CENTER);
		gTable.hideHeader();
		JScrollPane p=gTable.getComponent();
		p.setLocation(x,y); p.setSize(width,height);
		JTable table=gTable.getTable();
		
		table.setBackground(new Color(167,153,124));
		
		table.setOpaque(true);
		
		// Fills the table with 20 empty rows before any message arrives.
		for (int i=0;i<20;i++) gTable.insertInfor0("");
		gTable.setAutoScrollToBottom(endline);
		// With no scrollbar, only auto-scroll to the bottom keeps the newest lines in view.
		p.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		p.setBorder(BorderFactory.createEmptyBorder());
		

		

		return gTable;
	}
	// draws a shaded go stone (1 = black, otherwise white) on the given background
	static BufferedImage getWeiqiMan(int width, int mancolor, Color backgrandcolor)
	{
		final int size=width;
		BufferedImage bi=new BufferedImage(size,size,BufferedImage.TYPE_INT_RGB);
		Graphics2D g=bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g.setBackground(backgrandcolor);
		g.setColor(backgrandcolor);
		g.fillRect(0,0,size,size);
		int r=size/2;
		int X=size/2;
		int Y=X;
		// Draws filled circles from radius r down to 1, each shifted up and left by
		// round(0.2*(r-R)). The brighter inner circles therefore drift toward the top-left. For
		// width 40 (r=20), black runs from grey 40 to 230 and the innermost circle is offset 4
		// pixels.
		for (int R=r;R>0;R--)
		{
			int dR=r-R;
			float color;
			if (mancolor==1) color=(float)(40+10*dR)/255.0f;
			else
			{
				double pp=(double)dR/r;
				pp=map11(pp);
				// White shades run from 230 toward 255, following map11 of the fraction dR/r.
				color=(float)(230+25*pp)/255.0f;
			}
			if (color>1.0) color=1.0f;
			g.setColor(new Color(color,color,color));
			int dx=(int)((r-R)*0.2+0.5);
			g.fillOval(X-R-dx,Y-R-dx,R<<1,R<<1);
		}
		g.dispose();
		return bi;
	}
	
	static double map11(double r)
	{
		// Maps 0..1 onto 0..1 along a sine S-curve: 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
		return (1.0+Math.sin((r-0.5)*Math.PI))*0.5;
	}
	
	public void setInfor(String text)
	{
		if (inforTable==null) return;
		// Locking on the table makes concurrent callers insert one line at a time.
		synchronized (inforTable)
		{
			inforTable.insertInfor(text);
		}
	}
	
	public void setSituation(String text)
	{
		setText(situation, text);
	}
	
	protected void setText(JLabel label, String text)
	{
		if (label != null) label.setText(text);
	}
	
	public int getPanelHeight()
	{
		// dim is set only in initGUI, so this works only after initGUI has run.
		return dim.height;
	}
}

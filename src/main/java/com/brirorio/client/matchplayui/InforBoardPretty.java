/*
 * Draws a fixed-width match information panel with absolute positions. It shows a title image,
 * avatar images, generated stone icons, player name labels and, when total is set, time labels.
 * Below these sits a grid of brown caption and value labels, with a message table at the bottom.
 * initGUI stores its labels in the superclass fields and records the final size in dim, which
 * getFixSize returns. Each helper creates one component, sizes and places it, adds it to the panel
 * and returns it.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.client.ui.element.GridTable;
import com.brirorio.client.ui.element.MatchPlayInforPanel;
import com.brirorio.client.util.ImageLoader;
import com.brirorio.client.util.ToolBox;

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
import javax.swing.ScrollPaneConstants;

public class InforBoardPretty   extends MatchPlayInforPanel {

	private static final long serialVersionUID = -2376941293854522673L;
		
	JLabel title_bar;
	MatchInformation mpu;
	int panelHeight;
	Dimension dim;
	
	public InforBoardPretty ( MatchInformation mpu ){
		this( mpu , true );
	}

	public InforBoardPretty ( MatchInformation mpu , boolean total ){
		super( mpu ,total  );
	}
	
	public int getPanelHeight() {
		return panelHeight;
	}

	@Override
	public void initGUI() {
		// With a null layout, every child must be given an explicit size and location, and the
		// helpers below do this.
		setLayout ( null );
		setBackground( new Color( 0xbb, 0xad, 0x90 ) );
		setOpaque( true );

		title_bar = setPictureLabel( "/images/ui/play_03.png" ,0,0,357,108);

		setPictureLabel( "/images/emo003.gif" ,26,128,50,50);
		// When total is false, the white row moves up 40 pixels because the time labels are left
		// out.
		setPictureLabel( "/images/emo013.gif" ,26,238-(total?0:40),50,50);

		setManPictureLabel(1,300,130,40);
		setManPictureLabel(2,300,240-(total?0:40),40);
		
		blackname	 = setLabel	( "李明远" 	,84,133,200,20 );
		whitename= setLabel	( "王建国" 	,84,243-(total?0:40),200,20 );
		// yloc is the top of the caption grid, with rows 25 pixels apart. With total it is 340, so
		// rows fall at 340, 365, 390, 415 and 440, the table fills 465–525, and the height is
		// 340+185=525. Without total the height is 260+185=445.
		int yloc = 260;
		if( total ) {
			JLabel label4 = setLabel	( "剩余时间："	,30,190,85,20);
			label4.setFont( new Font( "宋体", Font.BOLD , 14 ) );
			label4.setForeground(Color.white);

			label4 = setLabel	( "剩余时间："	,30,300,85,20);
			label4.setFont( new Font( "宋体", Font.BOLD , 14 ) );
			label4.setForeground(Color.white);

			blackTime = setTimeLabel	( "000:00"			,120,190,70,20);
			whiteTime = setTimeLabel	( "000:00"			,120,300,70,20);

			blackTimes = setTimeLabel	( "0"			,240,190,30,20);
			whiteTimes = setTimeLabel	( "0"			,240,300,30,20);

			blackTimes_time = setTimeLabel	( "0"			,290,190,50,20);
			whiteTimes_time = setTimeLabel	( "0"			,290,300,50,20);
			yloc = 340;
		}
		
		final int label_width = 60;
		final int label_height = 25;
		
		setBrownLabel("规则",	0, yloc,	label_width,	label_height);
		// The left value cell is 178−60=118 wide and the right one is 179−60=119, so the two
		// halves add up to the 357-pixel panel width.
		rule	 = setLightBrownLabel	( ""	,label_width,yloc,	178-label_width,label_height);
		setBrownLabel("结果",	178, yloc,	label_width,	label_height);
		result	 = setLightBrownLabel	( "黑中盘胜"	,178+label_width,yloc, 179-label_width,label_height);

		setBrownLabel("黑方吃子",		0, yloc + 25,	label_width,	label_height);
		blackchizi = setLightBrownLabel	( ""	,label_width,yloc+25,	178-label_width,label_height);
		setBrownLabel("白方吃子",		178, yloc + 25,	label_width,	label_height);
		whitechizi = setLightBrownLabel	( "" 	,178+label_width,yloc+25,	179-label_width,label_height);

		setBrownLabel("落子手数",	0, yloc + 50,	label_width,	label_height);
		handnumber 		= setLightBrownLabel ( ""	,label_width,yloc + 50,	357-label_width,label_height);
		setBrownLabel("状态",	0, yloc + 75,	label_width,	25);
		status 		= setLightBrownLabel ( "" ,label_width,yloc + 75,	357-label_width,label_height);
		setBrownLabel("形势",	0, yloc + 100,	label_width,	25);
		situation 		= setLightBrownLabel ( "" 	,label_width,yloc + 100,	357-label_width,label_height);
		setBrownLabel("信息",		0, yloc + 125,	label_width,	25);
		// The empty 35-pixel label under the 25-pixel caption makes the caption column 60 pixels
		// tall, the same height as the table beside it.
		setBrownLabel("",		0, yloc + 150,	label_width,	35);
		inforTable =  addGridTableComponent(			 label_width , yloc + 125, 357-label_width, 60, true );
		
		dim = new Dimension(357, yloc + 185);
		
		// Setting size, preferred, minimum and maximum all to dim keeps the panel at this size in
		// any parent layout that honours them.
		setSize( dim );
		setPreferredSize( dim );
		setMaximumSize( dim );
		setMinimumSize( dim );
	}

	@Override
	public Dimension getFixSize() {
		return dim;
	}
	
	
	
	JLabel setTimeLabel( String text, int x ,int y ,int width ,int height ){
		JLabel label = setLabel	(text			,x,y,width,height);
		label.setFont( new Font( "宋体", Font.BOLD , 18 ) );
		label.setForeground(Color.white);
		label.setBackground( new Color(0x72 ,0x04 ,0x11) ); 
		label.setOpaque(true);
		label.setHorizontalAlignment(JLabel.CENTER);
		return label;
	}
	
	/**
	 * Draws the stone on the panel's current background colour. If drawing fails, the label keeps
	 * its size and position but has no icon.
	 */
	JLabel setManPictureLabel(int color ,int x ,int y ,int width ){
		JLabel pic = new JLabel();
		try {
			BufferedImage bi =  getWeiqiMan( width, color, getBackground() );
			pic.setIcon(new ImageIcon(bi));
		} catch (Exception e) {
		}
		pic.setSize(width ,width);
		pic.setLocation(x ,y);
		add(pic);
		return pic;
	}
	
	JLabel setPictureLabel( String imagefile, int x ,int y ,int width, int height ){
		JLabel pic = new JLabel();
		try {
			BufferedImage bi =  ImageLoader.get( imagefile );
			if( bi != null ){
				// An image of another size is scaled into a new one of exactly the label size.
				// Failures are swallowed and leave an empty label.
				if( bi.getWidth() != width || bi.getHeight() != height ){
					// The BufferedImage constructor rejects TYPE_CUSTOM, so ARGB is used instead
					// for such sources.
					BufferedImage bi0 = new BufferedImage( width, height,
							bi.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bi.getType() );
					Graphics2D g2not = bi0.createGraphics();
					g2not.drawImage(bi, 0, 0,width, height, 0, 0, bi.getWidth(), bi.getHeight(), null);
					g2not.dispose();
					bi = bi0;
				}
				pic.setIcon(new ImageIcon(bi));
			}
		} catch (Exception e) {
		}
		pic.setSize(width ,height);
		pic.setLocation(x ,y);
		add(pic);
		return pic;
	}

	
	JLabel setLabel	( String text, int x ,int y ,int width ,int height ){
		JLabel pic = new JLabel(text);
		pic.setSize(width ,height);
		pic.setLocation(x ,y);
		add(pic);
		return pic;
	}

	JLabel setBrownLabel( String text, int x ,int y ,int width, int height ){
		JLabel pic = new JLabel(text);
		pic.setSize(width ,height);
		pic.setLocation(x ,y);
		add(pic);
		pic.setBackground( ToolBox.lightness( new Color( 153, 111, 69 ) ) ); 
		pic.setOpaque(true);
		pic.setHorizontalAlignment(JLabel.RIGHT);
		pic.setVerticalAlignment(JLabel.CENTER);
		pic.setFont( new Font( "宋体", Font.PLAIN , 12 ) );
		return pic;
	}

	JLabel setLightBrownLabel( String text, int x ,int y, int width, int height  ){
		JLabel pic = new JLabel(text);
		pic.setSize(width ,height);
		pic.setLocation(x ,y);
		add(pic);
		pic.setBackground( ToolBox.lightness( new Color( 167, 153, 124 ) ) ); 
		pic.setOpaque(true);
		pic.setHorizontalAlignment(JLabel.CENTER);
		pic.setVerticalAlignment(JLabel.CENTER);
		pic.setFont( new Font( "宋体", Font.PLAIN , 12 ) );
		return pic;
	}

	/**
	 * Places the table at an absolute position and fills it with four empty rows. Here endline
	 * only turns on auto-scrolling, and the vertical scrollbar and border are removed.
	 */
	GridTable addGridTableComponent( int x, int y , int width, int height, boolean endline ){

		GridTable gTable =new GridTable(new String[]{"消息"},true, true, false);
		add( gTable.getComponent() ) ;
		gTable.setStyle(0,120,0);
		gTable.hideHeader();
		JScrollPane p = gTable.getComponent();
		p.setLocation(x, y);
		p.setSize(width, height);
		JTable table = gTable.getTable();
		table.setBackground( ToolBox.lightness( new Color( 167, 153, 124 ) )) ; 
		table.setOpaque( true );
		
		gTable.insertInfor0("");
		gTable.insertInfor0("");
		gTable.insertInfor0("");
		gTable.insertInfor0("");
		gTable.setAutoScrollToBottom( endline );
		p.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		p.setBorder(  BorderFactory.createEmptyBorder()  ) ;
		return gTable;
	}
	
	/**
	 * Fills the square with the background colour, because TYPE_INT_RGB has no alpha. It then
	 * paints concentric discs from radius r down to 1, each shifted up-left by dx. For black, each
	 * step is 10 lighter than the last, starting at 40. With width 60 and r=30, the innermost disc
	 * would reach 40+290=330, which is above 255, so the value is capped at 1.0. The other colour
	 * rises from 230 toward 255 by map11.
	 */
	static BufferedImage getWeiqiMan( int width , int mancolor, Color backgrandcolor ){
		BufferedImage bi = new BufferedImage( width, width, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setBackground( backgrandcolor );
		g.setColor( backgrandcolor );
		g.fillRect(0, 0, width, width);
		int r = width/2;
		int X = width/2;
		int Y = X;
		for( int R = r ; R > 0 ; R-- ){			
			int dR = r - R;
			float color = mancolor==1?(40 + dR * 10.0f)/255 : (float)( 230 + 25* map11(dR / (double)r)) / 255 ;
			if( color > 1.0 )	color = 1.0f ;
			g.setColor( new Color( color , color , color ) );
			// dx grows with dR, so at width 40 the innermost disc (dR=19) shifts by
			// (int)(3.8+0.5)=4, which offsets the highlight.
			int dx = (int)( (r-R)*0.2 + 0.5  );
			g.fillOval( X-R-dx, Y-R-dx, R<<1, R<<1 );
		}
		g.dispose();
		return bi;
	}

	/**
	 * Maps 0→0, 0.5→0.5 and 1→1 along a sine curve that is flat at both ends.
	 */
	static double map11( double r ){
		return ( 1.0+ Math.sin( ( r-0.5 )* Math.PI ) ) * 0.5 ;
	}
}

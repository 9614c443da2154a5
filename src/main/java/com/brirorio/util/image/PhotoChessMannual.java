/*
 * Renders a Go game record onto a grid and encodes it as image bytes: a still picture of the board
 * up to a chosen step, a corner crop, single frames, and animated GIFs that add one stone per
 * frame, optionally with a note column on the right for text and a move label. Every drawing
 * method shares the pixel geometry held in offsetx/offsety/deltx/delty, which dispose recomputes
 * whenever setBoardSize or setBoardLength is called. Stones come from the ChessStepList filled by
 * setGoStepList, whose first fixedKoNumber steps are setup stones drawn without hand numbers.
 * Because dispose resets total_width to board_width, addRightNote has to be called after any size
 * setter. Still-image methods leave their results in ResultImage and ResultBytes, which the
 * getters then read.
 */
package com.brirorio.util.image;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.client.util.ImageLoader;
import com.brirorio.database.ExceptionLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import util.image.gif.AnimatedGifEncoder;

public class PhotoChessMannual {
	/**
	 * Pixel position of grid point (0,0) and the spacing between grid lines: getX maps column c to
	 * offsetx + deltx*c. The defaults apply only until dispose recomputes them.
	 */
	protected int offsetx = 25;
	protected int offsety = 25;
	protected int deltx = 30;
	protected int delty = 30;
	/**
	 * Built in the constructor with the BoardSize current at that moment; setBoardSize does not
	 * rebuild it.
	 */
	protected ChessStepList glist;
	protected int BoardSize = 19;
	/**
	 * Text paragraphs that drawNote wraps into the note column.
	 */
	protected List<String> slist = new ArrayList<String>();
	/**
	 * Labels placed on grid points by drawLetter, each drawn over a boardColor box.
	 */
	protected List<Gostep.Letter> letterlist;

	/**
	 * Pixel size of the square board area alone; total_width and total_height also include any
	 * note column.
	 */
	int board_width = 590;
	int board_height = 590;
	String type = "png";
	boolean DisplayHandNumber = false;
	/**
	 * Hand numbers are drawn only for step indices at or above this; -1 lets every non-setup step
	 * be numbered.
	 */
	int displayFirstHandNumber = -1;
	/**
	 * When this is 0 or more, hand numbers greater than this value + 1 are drawn in red.
	 */
	int blueHandNumber = -1;
	boolean displayCoordinate = true;


	public void setOffset(int x, int y) {
		offsetx = x;
		offsety = y;
	}

	public void setDelt(int x, int y) {
		deltx = x;
		delty = y;
	}

	public void setBoardSize(int BoardSize) {
		this.BoardSize = BoardSize;
		dispose();
	}

	public void addString(String str) {
		if (str != null)
			slist.add(str);
	}

	public void setBoardLength(int BoardLength) {
		board_height = BoardLength;
		board_width = BoardLength;
		dispose();
	}

	public void setDisplayHandNumber(boolean DisplayHandNumber) {
		this.DisplayHandNumber = DisplayHandNumber;
	}

	public void setDisplayFirstHandNumber(int displayFirstHandNumber) {
		this.displayFirstHandNumber = displayFirstHandNumber;
	}

	public void setPhotoType(String type) {
		this.type = type;
	}

	public void setLetterList(List<Gostep.Letter> letterlist) {
		this.letterlist = letterlist;
	}

	public void setDisplayCoordinate(boolean displayCoordinate) {
		this.displayCoordinate = displayCoordinate;
	}

	boolean debug = false;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Rectangle of the note column; it stays zero-sized until addRightNote is called.
	 */
	int noteX = 0;
	int noteY = 0;
	int noteW = 0;
	int noteH = 0;
	/**
	 * Initialised from the 590 default and updated by addRightNote and dispose; every full-size
	 * image is created at this size.
	 */
	int total_width = board_width;
	int total_height = board_height;
	int fontSize = 12;
	/**
	 * When set, setRenderingHint turns antialiasing off.
	 */
	boolean minSize = false;
	/**
	 * Cached from glist in setGoStepList so that drawHandNumber and the GIF loops can skip setup
	 * stones.
	 */
	int fixedKoNumber = 0;
	/**
	 * Extra cells of margin in the spacing division, shared by dispose and both
	 * getXLogic/getYLogic overloads so that the mapping and its inverse agree.
	 */
	static double borderfactor = 1.2;

	/**
	 * Overrides the default output format passed later to ImageIO.write.
	 */
	public PhotoChessMannual(String type) {
		this();
		this.type = type;
	}

	public PhotoChessMannual() {
		glist = new ChessStepList(BoardSize);
	}

	/**
	 * Places a column of the given width to the right of the board, as tall as the board, and
	 * widens total_width to match. It reads board_width as it is now, so calling setBoardLength
	 * afterwards removes the column again.
	 */
	public void addRightNote(int width) {
		noteX = board_width;
		noteY = 0;
		noteW = width;
		noteH = board_height;
		total_width = board_width + width;
		total_height = board_height;
	}

	public void setMinSize(boolean ms) {
		minSize = ms;
	}

	public void setGoStepList(List<Gostep> list) {
		glist.setGostep(list);
		// Re-read here because the new step list may contain a different number of setup stones.
		fixedKoNumber = glist.getFixedKoNumber();
	}

	public ChessStepList getChessGolist() {
		return glist;
	}

	public void setBlueHandNumber(int number) {
		blueHandNumber = number;
	}

	private int getX(int x) {
		return offsetx + deltx * x;
	}

	private int getY(int y) {
		return offsety + delty * y;
	}

	/**
	 * The double overloads allow fractional grid positions, such as the coordinate labels placed
	 * 0.8 of a cell beyond the edge lines.
	 */
	private int getX(double x) {
		return (int) (offsetx + deltx * x);
	}

	private int getY(double y) {
		return (int) (offsety + delty * y);
	}

	/**
	 * Fits the grid into the board: with board_width 590 and BoardSize 19, deltx = (int)(590/20.2)
	 * = 29, offsetx = (590 - 18*29) >> 1 = 34, and fontSize = (int)(29*0.5 + 0.5) = 15.
	 */
	private void dispose() {
		deltx = (int) (board_width / (BoardSize + borderfactor));
		offsetx = (board_width - (BoardSize - 1) * deltx) >> 1;
		delty = (int) (board_height / (BoardSize + borderfactor));
		offsety = (board_height - (BoardSize - 1) * delty) >> 1;
		fontSize = (int) (delty * 0.50 + 0.5);
		mFont = new Font("宋体", Font.PLAIN, fontSize);

		// Small boards switch hand numbers off, and this stays off until
		// setDisplayHandNumber(true) is called again.
		if (fontSize < 8) DisplayHandNumber = false;
		total_width = board_width;
		total_height = board_height;
	}

	/**
	 * Inverse of getX for an image of another width, using the same formula as dispose: with width
	 * 590 and 19 lines, x = 34 gives 0.0 and x = 63 gives 1.0.
	 */
	public double getXLogic(int x, int width) {
		int deltx = (int) (width / (BoardSize + borderfactor));
		int offsetx = (width - (BoardSize - 1) * deltx) >> 1;
		return ((double) (x - offsetx)) / deltx;
	}

	public double getYLogic(int y, int height) {
		int delty = (int) (height / (BoardSize + borderfactor));
		int offsety = (height - (BoardSize - 1) * delty) >> 1;
		return ((double) (y - offsety)) / delty;
	}

	/**
	 * Same inverse mapping, but using the current geometry fields.
	 */
	public double getXLogic(int x) {
		return ((double) (x - offsetx)) / deltx;
	}

	public double getYLogic(int y) {
		return ((double) (y - offsety)) / delty;
	}

	static Color boardColor = new Color(225, 156, 33);
	static Color blackColor = new Color(20, 20, 20);
	static Color whiteColor = new Color(240, 240, 240);
	static Color lineColor = new Color(20, 20, 20);
	static Color pointColor = new Color(160, 32, 0);
	/**
	 * Pure black serves both as the fill in clearBoard and as the GIF transparent colour. Stones
	 * and lines use (20,20,20), so they stay opaque.
	 */
	static Color transparentColor = new Color(0, 0, 0);
	static Color letterColor = Color.BLUE;

	private void setRenderingHint(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			minSize ? RenderingHints.VALUE_ANTIALIAS_OFF
				: RenderingHints.VALUE_ANTIALIAS_ON);
	}

	/**
	 * Paints the plain fill, then the tinted background image, then the grid lines, star points
	 * and, optionally, coordinate labels, all sized from the current geometry.
	 */
	private void drawBoard(Graphics2D g) {
		setRenderingHint(g);
		g.setColor(boardColor);
		g.fillRect(0, 0, total_width, total_height);
		// If loading or tinting the background throws, the board is refilled with the plain colour
		// so drawing can continue.
		try{
			setAlphaBackgroundImage(g, boardColor, (float) 0.08, total_width, total_height);
		}catch(Exception e){
			g.setColor(boardColor);
			g.fillRect(0, 0, total_width, total_height);
		}
		g.setColor(lineColor);
		for (int x = 0; x < BoardSize; x++) {
			g.drawLine(getX(x), getY(0), getX(x), getY(BoardSize - 1));
			g.drawLine(getX(0), getY(x), getX(BoardSize - 1), getY(x));
		}
		// Star point size follows the spacing: with deltx 29, r = 29*5/44 + 0.5 ≈ 3.8, ir = 4 and
		// R = 8, and since r ≥ 3 the point is drawn as an oval; smaller boards get squares.
		float r = (deltx * 5.0f / 44) + 0.5f;
		if (r < 1.0f)
			r = 1.0f;
		int ir = ((int) r) + 1;
		int R = ir * 2;
		// Star point lines sit 3 lines in from each edge plus the middle line: 3, 9 and 15 on a
		// 19-line board.
		int xy[] = new int[] { 3, (BoardSize - 1) >> 1, BoardSize - 4 };

		for (int i = 0; i < xy.length; i++) {
			int x = getX(xy[i]);
			for (int j = 0; j < xy.length; j++) {
				int y = getY(xy[j]);
				if (r < 3.0f)
					g.fillRect(x - ir, y - ir, R, R);
				else
					g.fillOval(x - ir, y - ir, R, R);
			}
		}
		if (displayCoordinate) {
			int y1 = getY(-0.80);
			int y2 = getY(BoardSize - 0.20);
			int x1 = getX(-0.80);
			int x2 = getX(BoardSize - 0.20);
			Font mFont = new Font("宋体", Font.PLAIN, (int)(delty*0.45));
			for (int x = 0; x < BoardSize; x++) {
				// Column letters skip 'I': x = 8 yields 'J', and on 19 lines the last column is
				// 'T'.
				char a = (char) ('A' + x);
				if (a >= 'I')
					a++;
				drawText(g, getX(x), y1, String.valueOf(a), mFont, null, letterColor);
				drawText(g, getX(x), y2, String.valueOf(a), mFont, null, letterColor);
			}
			for (int y = 0; y < BoardSize; y++) {
				drawText(g, x1, getY(y), String.valueOf(y + 1), mFont, null, letterColor);
				drawText(g, x2, getY(y), String.valueOf(y + 1), mFont, null, letterColor);
			}
		}
	}

	/**
	 * Draws roughly the top-left half of the board plus two more lines, sized to match the image
	 * built in drawCornerChessManual. For example, with total 590 and 19 lines, c_width =
	 * 295*21/19 = 326 and 11 lines are drawn.
	 */
	private void drawBoardCorner(Graphics2D g) {
		
		setRenderingHint(g);
		g.setColor(boardColor);
		int c_width = ((total_width + 1) >> 1)*(BoardSize+2)/BoardSize;
		int c_height = (total_height >> 1)*(BoardSize+2)/BoardSize;
		int c_size = (BoardSize >> 1) + 2;
		g.fillRect(0, 0, c_width, c_height);
		g.setColor(lineColor);
		for (int x = 0; x < c_size; x++) {
			g.drawLine(getX(x), getY(0), getX(x), getY(c_size));
			g.drawLine(getY(0), getX(x), getY(c_size), getX(x));
		}
		float r = (deltx * 5.0f / 44) + 0.5f;
		if (r < 1.0f)
			r = 1.0f;
		int ir = ((int) r) + 1;
		int R = ir * 2;
		int xy[] = new int[] { 3, (BoardSize - 1) >> 1, BoardSize - 4 };

		for (int i = 0; i < xy.length; i++) {
			int x = getX(xy[i]);
			for (int j = 0; j < xy.length; j++) {
				int y = getX(xy[j]);
				if (r < 3.0f)
					g.fillRect(x - ir, y - ir, R, R);
				else
					g.fillOval(x - ir, y - ir, R, R);
			}
		}
	}

	/**
	 * Draws the setup stones with shading; drawHandNumber returns early for these indices, so they
	 * never carry numbers.
	 */
	private void drawFixedKo(Graphics2D g) {
		for (int index = 0; index < glist.getFixedKoNumber(); index++) {
			ChessStep stp = glist.getStep(index);
			drawMan(g, stp.getC(), stp.getX(), stp.getY(), index);
		}
	}

	/**
	 * Flat-colour version used by the GIF builders.
	 */
	private void drawFixedKo0(Graphics2D g) {
		for (int index = 0; index < glist.getFixedKoNumber(); index++) {
			ChessStep stp = glist.getStep(index);
			drawMan0(g, stp.getC(), stp.getX(), stp.getY(), index);
		}
	}

	/**
	 * Fills with transparentColor, so in a GIF frame every pixel not redrawn afterwards counts as
	 * transparent.
	 */
	private void clearBoard(Graphics2D g) {
		g.setColor(transparentColor);
		g.fillRect(0, 0, total_width, total_height);
	}

	/**
	 * Star point test with fixed coordinates, matching the star points drawBoard places on a
	 * 19-line board.
	 */
	private boolean isBlackDot(int x, int y) {
		if (x == 3 || x == 9 || x == 15)
			if (y == 3 || y == 9 || y == 15)
				return true;
		return false;
	}

	/**
	 * Erases a stone by covering its cell with plain boardColor, which does not restore the
	 * background texture, and then redrawing the line segments. On edge lines a segment starts or
	 * ends at the point itself, so no stub sticks out past the border.
	 */
	private void undrawMan(Graphics2D g, int x, int y) {
		setRenderingHint(g);
		int X = getX(x);
		int Y = getY(y);
		int dx = deltx / 2;
		int dy = delty / 2;
		int startX = X - dx;
		int startY = Y - dy;
		int endX = X + dx;
		int endY = Y + dy;

		g.setColor(boardColor);
		g.fillRect(startX, startY, deltx, delty);

		startX = (x == 0) ? X : X - dx;
		startY = (y == 0) ? Y : Y - dy;
		endX = (x == BoardSize - 1) ? X : X + dx;
		endY = (y == BoardSize - 1) ? Y : Y + dy;

		g.setColor(lineColor);
		g.drawLine(X, startY, X, endY);
		g.drawLine(startX, Y, endX, Y);

		if (isBlackDot(x, y)) {
			// The star point is redrawn with a minimum r of 2, which differs from the sizing used
			// in drawBoard.
			float r = (deltx * 5.0f / 44) + 0.5f;
			if (r < 2.0f)
				r = 2.0f;
			if (r < 3.0f)
				g.fillRect((int) (X - r + 0.5), (int) (Y - r + 0.5),
					(int) (2 * r + 1.5), (int) (2 * r + 1.5));
			else
				g.fillOval((int) (X - r + 0.5), (int) (Y - r + 0.5), (int) (2 * r + 1.5), (int) (2 * r + 1.5));
		}
	}

	/**
	 * The number counts from the first non-setup stone: with fixedKoNumber 4, index 4 prints 1. A
	 * color of 1 (a black stone) gives white text, and any other value gives black text.
	 */
	private void drawHandNumber(Graphics2D g, int x, int y, int index, int color) {
		if (index < fixedKoNumber)
			return;
		if (DisplayHandNumber && index >= displayFirstHandNumber) {
			int handnumber = index - fixedKoNumber + 1;
			String str = String.valueOf(handnumber);
			Font nFont = mFont;
			if (debug) {
				ChessStep cstep = glist.getStep(index);
				// In debug mode the label also shows the 1-based index of the capturing step, in a
				// font at 80% size.
				if (cstep.eatedby != null) {
					str += "/" + (cstep.eatedby.getIndex() + 1);
					nFont = new Font("宋体", Font.PLAIN, (int) (fontSize * 0.80));
				}
			}
			setRenderingHint(g);
			TextLayout tl = new TextLayout(str, nFont, g
				.getFontRenderContext());
			Rectangle2D rt = tl.getBounds();
			if (blueHandNumber >= 0 && handnumber > blueHandNumber + 1)
				g.setColor(Color.red);
			else if (color == 1)
				g.setColor(whiteColor);
			else
				g.setColor(blackColor);
			// Centres the text horizontally on the point and puts the baseline half a text height
			// below it, which vertically centres the glyph bounds.
			tl.draw(g, (float) (getX(x) - rt.getWidth() * 0.5 - 1), (float) (getY(y) + rt.getHeight() * 0.50));
		}
	}

	/**
	 * Centres text on (x, y) using half-extents padded by 1 px, and optionally fills that box with
	 * backColor first. Text containing "J" is raised by 2 px more.
	 */
	private void drawText(Graphics2D g, int x, int y, String text, Font mFont2, Color backColor, Color textColor) {
		
		setRenderingHint(g);
		TextLayout tl = new TextLayout(text, mFont2, g
			.getFontRenderContext());
		Rectangle2D rt = tl.getBounds();
		int cx = x;
		int cy = y;
		int cw = (int)Math.round(((rt.getWidth() + 2.0) / 2.0));
		int ch =(int)Math.round( ((rt.getHeight() + 2.0) / 2.0));
		if (backColor != null) {
			g.setColor(backColor);
			g.fillRect(cx - cw , cy - ch ,
				cw << 1, ch << 1);
		}
		g.setColor(textColor);
		tl.draw(g, cx - cw + 1, cy + ch  - 1-(text.contains("J")?2:0));
	}

	private void drawLetter(Graphics2D g) {
		if (letterlist == null || letterlist.size() == 0)
			return;
		// The font grows with the board: 14 pt below 300 px, and for 590 px, 14 + 290/50 = 19.
		// This also replaces the shared mFont2 field.
		mFont2 = new Font("宋体", Font.BOLD, (board_height < 300) ? 14 : 14+(board_height-300)/50);
		for (Gostep.Letter lt : letterlist) {
			drawText(g, getX(lt.getX()), getY(lt.getY()), lt.getLetter(), mFont2, boardColor, letterColor);
		}
	}

	/**
	 * Clears the labelled points by repainting them as empty cells.
	 */
	void hideLetter(Graphics2D g) {
		if (letterlist == null || letterlist.size() == 0)
			return;
		for (Gostep.Letter lt : letterlist) {
			
			undrawMan(g, lt.getX(), lt.getY());
		}
	}

	/**
	 * Fills concentric discs from radius r down to 1, each 10/255 lighter and shifted up-left by
	 * 0.2 px per ring, which gives an off-centre highlight. With r = 13, the outer ring is 40/255
	 * and the innermost is 160/255.
	 */
	private void drawBlackMan(Graphics2D g, int x, int y, int index) {
		setRenderingHint(g);
		int r = getRadius();
		int X = getX(x);
		int Y = getY(y);
		for (int R = r; R > 0; R--) {
			int dR = r - R;
			float color = (float) ((40 + dR * 10.0f) / 255);
			if (color > 1.0)
				color = 1.0f;
			g.setColor(new Color(color, color, color));
			int dx = (int) ((r - R) * 0.2 + 0.5);
			g.fillOval(X - R - dx, Y - R - dx, R << 1, R << 1);
		}

		drawHandNumber(g, x, y, index, 1);
	}

	/**
	 * Same shading, but the three outermost rings (dR 0 to 2) take the border colour; the offset
	 * here is truncated without rounding.
	 */
	private void drawBlackManWithBorder(Graphics2D g, int x, int y, int index, Color bordercolor) {
		setRenderingHint(g);
		int r = getRadius();
		int X = getX(x);
		int Y = getY(y);
		for (int R = r; R > 0; R--) {
			int dR = r - R;
			if (dR >= 3) {
				float color = (float) ((40 + dR * 10.0f) / 255);
				if (color > 1.0)
					color = 1.0f;
				g.setColor(new Color(color, color, color));
			} else
				g.setColor(bordercolor);
			int dx = (int) ((r - R) * 0.2);
			g.fillOval(X - R - dx, Y - R - dx, R << 1, R << 1);
		}

		drawHandNumber(g, x, y, index, 1);
	}

	/**
	 * Maps [0,1] onto [0,1] along a sine S-curve: 0 → 0, 0.5 → 0.5, 1 → 1.
	 */
	static double map11(double r) { // r in range[0,1]
		return (1.0 + Math.sin((r - 0.5) * Math.PI)) * 0.5;
	}

	private void drawWhiteMan(Graphics2D g, int x, int y, int index) {
		setRenderingHint(g);
		int r = getRadius();
		int X = getX(x);
		int Y = getY(y);
		for (int R = r; R > 0; R--) {
			int dR = r - R;
			// White stones shade from 230/255 at the rim towards 255/255 at the centre, following
			// the map11 curve.
			float color = (float) (230 + 25 * map11(((double) dR) / r)) / 255f;
			if (color > 1.0)
				color = 1.0f;
			g.setColor(new Color(color, color, color));
			int dx = (int) ((r - R) * 0.2 + 0.5);
			g.fillOval(X - R - dx, Y - R - dx, R << 1, R << 1);
		}

		drawHandNumber(g, x, y, index, 2);
	}

	private void drawWhiteManWithBorder(Graphics2D g, int x, int y, int index, Color bordercolor) {
		setRenderingHint(g);
		int r = getRadius();
		int X = getX(x);
		int Y = getY(y);
		for (int R = r; R > 0; R--) {
			int dR = r - R;

			if (dR >= 3) {
				float color = (float) (230 + 25 * map11(((double) dR) / r)) / 255f;
				if (color > 1.0)
					color = 1.0f;
				g.setColor(new Color(color, color, color));
			} else
				g.setColor(bordercolor);
			int dx = (int) ((r - R) * 0.2);
			g.fillOval(X - R - dx, Y - R - dx, R << 1, R << 1);
		}

		drawHandNumber(g, x, y, index, 2);
	}

	/**
	 * Outline only; drawBoardOnImage uses it in debug mode to mark where a captured stone stood.
	 */
	private void drawManCircle(Graphics2D g, int x, int y, int index, int color) {
		setRenderingHint(g);
		int R = getRadius();
		int X = getX(x);
		int Y = getY(y);
		g.setColor(color == 1?Color.black:Color.white);
		g.drawOval(X - R , Y - R , R << 1, R << 1);
		drawHandNumber(g, x, y, index, 2);
	}

	private void drawMan(Graphics2D g, int c, int x, int y, int index) {
		if (c == 1)
			drawBlackMan(g, x, y, index);
		else
			drawWhiteMan(g, x, y, index);
	}

	private void drawManWithBorder(Graphics2D g, int c, int x, int y, int index, Color bordercolor) {
		if (c == 1)
			drawBlackManWithBorder(g, x, y, index, bordercolor);
		else
			drawWhiteManWithBorder(g, x, y, index, bordercolor);
	}

	/**
	 * Hides the square marker drawn by drawMan1 by redrawing it in the stone's own colour. The
	 * marker half-size is (r+1)/2 - 1, so r = 13 gives 6 and a 12 px square.
	 */
	private void undrawFlag(Graphics2D g, int c, int x, int y) {
		setRenderingHint(g);
		int r = getRadius();
		int X = getX(x);
		int Y = getY(y);
		r = (r + 1) / 2 - 1;
		int r2 = r << 1;
		g.setColor(c == 1 ? blackColor : whiteColor);
		g.drawRect(X - r, Y - r, r2, r2);
		g.drawRect(X - r + 1, Y - r + 1, r2 - 2, r2 - 2);
	}

	/**
	 * Single-colour stones, used for GIF frames instead of the shaded rings.
	 */
	private void drawBlackMan0(Graphics2D g, int x, int y, int index) {
		setRenderingHint(g);
		int r = getRadius();
		g.setColor(blackColor);
		g.fillOval(getX(x) - r, getY(y) - r, r << 1, r << 1);

		drawHandNumber(g, x, y, index, 1);
	}

	private void drawWhiteMan0(Graphics2D g, int x, int y, int index) {
		setRenderingHint(g);
		int r = getRadius();
		g.setColor(whiteColor);
		g.fillOval(getX(x) - r, getY(y) - r, r << 1, r << 1);

		drawHandNumber(g, x, y, index, 2);
	}

	private void drawMan0(Graphics2D g, int c, int x, int y, int index) {
		if (c == 1)
			drawBlackMan0(g, x, y, index);
		else
			drawWhiteMan0(g, x, y, index);
	}

	/**
	 * Draws the current move: a flat stone plus a two-pixel square in the opposite colour, with no
	 * hand number.
	 */
	private void drawBlackMan1(Graphics2D g, int x, int y, int index) {
		setRenderingHint(g);
		int r = getRadius();
		int X = getX(x);
		int Y = getY(y);
		g.setColor(blackColor);
		g.fillOval(X - r, Y - r, r << 1, r << 1);
		r = (r + 1) / 2 - 1;
		int r2 = r << 1;
		g.setColor(whiteColor);
		g.drawRect(X - r, Y - r, r2, r2);
		g.drawRect(X - r + 1, Y - r + 1, r2 - 2, r2 - 2);
	}

	private void drawWhiteMan1(Graphics2D g, int x, int y, int index) {
		int r = getRadius();
		int r_2 = r << 1;
		int X = getX(x);
		int Y = getY(y);
		g.setColor(whiteColor);
		g.fillOval(X - r, Y - r, r_2, r_2);
		r = (r + 1) / 2 - 1;
		int r2 = r << 1;
		g.setColor(blackColor);
		g.drawRect(X - r, Y - r, r2, r2);
		g.drawRect(X - r + 1, Y - r + 1, r2 - 2, r2 - 2);
	}

	/**
	 * Leaves a 1 px gap between neighbouring stones: deltx 29 gives 13.
	 */
	private int getRadius() {
		int r = (deltx >> 1) - 1;
		return r;
	}

	private void drawMan1(Graphics2D g, int c, int x, int y, int index) {
		if (c == 1)
			drawBlackMan1(g, x, y, index);
		else
			drawWhiteMan1(g, x, y, index);
	}

	/**
	 * mFont is rebuilt by dispose for hand numbers, mFont1 is used for all note text, and mFont2
	 * is replaced by drawLetter.
	 */
	Font mFont = new Font("宋体", Font.PLAIN, 12);
	Font mFont1 = new Font("宋体", Font.ITALIC, 13);
	Font mFont2 = new Font("宋体", Font.BOLD, 14);

	public void drawChessManual() throws IOException {
		drawChessManual(type);
	}

	public void drawBoardOnImage(BufferedImage image) {
		drawBoardOnImage(image, Integer.MAX_VALUE);
	}

	/**
	 * Steps whose capturer has index ≤ lastIndex have already been removed, so they are skipped
	 * (or outlined in debug mode). Coordinates outside the grid are skipped as well. The loop
	 * starts at 0, so setup stones are drawn again after drawFixedKo, still without numbers.
	 */
	public void drawBoardOnImage(BufferedImage image, int lastIndex) {
		Graphics2D g = image.createGraphics();
		drawBoard(g);
		drawFixedKo(g);
		setRenderingHint(g);
		int lastplotindex = -1;
		for (int index = 0; index < glist.size() && index <= lastIndex; index++) {
			ChessStep go = glist.getStep(index);
			if (go.getX() >= BoardSize || go.getY() >= BoardSize
				|| go.getX() < 0 || go.getY() < 0) {
				continue;
			}

			if (go.eatedby != null && go.eatedby.index <= lastIndex) {
				if(debug)
					drawManCircle(g, go.getX(), go.getY(), index, go.C);
			} else {
				drawMan(g, go.getC(), go.getX(), go.getY(), index);
				lastplotindex = index;
			}
		}
		// The red-bordered stone marks the last stone drawn; the test > 0 means step 0 is never
		// marked this way.
		if (lastplotindex > 0 && DrawCurrentManFlag) {
			ChessStep go = glist.getStep(lastplotindex);
			drawManWithBorder(g, go.getC(), go.getX(), go.getY(), lastplotindex, Color.red);
		}
		drawLetter(g);
		g.dispose();
	}
	
	 boolean DrawCurrentManFlag = false;
	public void setDrawCurrentManFlag(boolean draw){
		DrawCurrentManFlag = draw;
	}

	/**
	 * 重画棋局
	 */
	public void redrawImage(){
		// Reuses an existing image, so its size stays whatever it was when first created.
		if(ResultImage == null){
			ResultImage = new BufferedImage(total_width, total_height,
					BufferedImage.TYPE_INT_RGB);
		}
		drawBoardOnImage(ResultImage);
	}
	
	public void drawImage(){
		drawImage(Integer.MAX_VALUE);
	}
	/**
	 * Allocates a fresh image at the current total size on every call, so size changes take effect
	 * here.
	 */
	public void drawImage(int index) {
		ResultImage = new BufferedImage(total_width, total_height,
				BufferedImage.TYPE_INT_RGB);
		drawBoardOnImage(ResultImage, index);
	}
	
	public BufferedImage getResultImage(){
		return ResultImage;
	}

	protected BufferedImage ResultImage;
	protected byte[] ResultBytes;

	/**
	 * Encodes with ImageIO; if no writer exists for the type, write returns false and ResultBytes
	 * ends up empty.
	 */
	public void drawChessManual(String type) throws IOException {
		drawImage();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(ResultImage, type, baos);
		baos.flush();
		ResultBytes = baos.toByteArray();
	}
	/**
	 * Keeps only stones that are never captured, regardless of when they were played, and crops to
	 * the size drawBoardCorner fills.
	 */
	public void drawCornerChessManual(String type) throws IOException {
		int c_width = ((total_width + 1) >> 1)*(BoardSize+2)/BoardSize;
		int c_height = (total_height >> 1)*(BoardSize+2)/BoardSize;
		ResultImage = new BufferedImage(c_width, c_height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = ResultImage.createGraphics();
		drawBoardCorner(g);
		drawFixedKo(g);
		setRenderingHint(g);
		for (int index = 0; index < glist.size(); index++) {
			ChessStep go = glist.getStep(index);
			if (go.getX() >= BoardSize || go.getY() >= BoardSize
				|| go.getX() < 0 || go.getY() < 0)
				continue;

			if (go.eatedby == null) {
				drawMan(g, go.getC(), go.getX(), go.getY(), index);
			}
		}
		drawLetter(g);
		g.dispose();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(ResultImage, type, baos);
		baos.flush();
		ResultBytes = baos.toByteArray();
	}
 
	public byte[] getChessManualBytes() throws IOException {
		return getChessManualBytes(type);
	}

	public byte[] getChessManualBytes(String type) throws IOException {

		drawChessManual(type);
		return ResultBytes;
	}

	public byte[] drawChessManualFrame(int handindex) throws IOException {
		BufferedImage resultImage = new BufferedImage(board_width, board_height,
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = resultImage.createGraphics();

		drawBoard(g);
		drawFixedKo(g);
		if (glist != null) {

			// handindex is inclusive, and stones captured after handindex are still drawn.
			// The image is board_width wide, with no note column.
			for (int index = 0; index <= handindex; index++) {
				ChessStep go = glist.getStep(index);
				if (go.getX() >= BoardSize || go.getY() >= BoardSize
					|| go.getX() < 0 || go.getY() < 0)
					continue;

				// This line draws a stone if it is never captured or is captured only after
				// handindex.
				if (go.eatedby == null || go.eatedby.index > handindex) {
					drawMan0(g, go.getC(), go.getX(), go.getY(), index);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(resultImage, type, baos);

		return baos.toByteArray();
	}

	/**
	 * Builds a delta frame on the reused image. After the transparent clear, only changes are
	 * painted: the previous move loses its marker (its cell is repainted with a flat stone),
	 * stones captured by this step are erased, and the current stone gets its marker. handindex
	 * must be a valid step index.
	 */
	private BufferedImage drawChessManualFrame(int handindex,
		BufferedImage image) throws IOException {

		Graphics2D g = image.createGraphics();

		clearBoard(g);

		if (handindex > 0) { // 画上手
			ChessStep go = glist.getStep(handindex - 1);
			undrawMan(g, go.getX(), go.getY());
			drawMan0(g, go.getC(), go.getX(), go.getY(), handindex - 1);
		}

		for (int index = 0; index < handindex; index++) {
			ChessStep go = glist.getStep(index);
			if (go.getX() >= BoardSize || go.getY() >= BoardSize
				|| go.getX() < 0 || go.getY() < 0)
				continue;

			if (go.eatedby != null && go.eatedby.index == handindex) {
				undrawMan(g, go.getX(), go.getY());
			}
		}

		ChessStep go = glist.getStep(handindex);
		drawMan1(g, go.getC(), go.getX(), go.getY(), handindex);

		g.dispose();

		return image;
	}

	/**
	 * The first frame is the full board with the setup stones, followed by one delta frame per
	 * played step. setRepeat(0) makes the animation loop. The last frame is held 100 times longer,
	 * and null is returned if encoding fails.
	 */
	public byte[] getGifBytes(int delay) {
		BufferedImage image = new BufferedImage(board_width, board_height,
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		drawBoard(g);
		drawFixedKo0(g);
		g.dispose();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			AnimatedGifEncoder e = new AnimatedGifEncoder();
			e.setRepeat(0);
			e.setLocalPallete(false);
			e.start(baos);
			e.setDelay(delay);
			e.addFrame(image);
			// Delta frames paint untouched pixels pure black, which is the colour named
			// transparent here, so earlier frames show through.
			e.setTransparent(transparentColor);
			e.setForceClear(false);
			int size = glist.size();
			for (int index = fixedKoNumber; index < size; index++) {
				image = drawChessManualFrame(index, image);
				if (index == glist.size() - 1)
					e.setDelay(delay * 100);
				e.addFrame(image);

			}
			e.finish();

			return baos.toByteArray();
		} catch (IOException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns how many characters of str fit on one line, according to TextMeasurer line breaking,
	 * measured against noteW.
	 */
	private int getStringLimitIndex(Graphics2D g, Font mFont1, String str,
		int width) {
		AttributedString as = new AttributedString(str);
		as.addAttribute(TextAttribute.FONT, mFont1);
		TextMeasurer tm = new TextMeasurer(as.getIterator(), g
			.getFontRenderContext());
		return tm.getLineBreakIndex(0, noteW);
	}

	/**
	 * Y position where drawNote finished; both comment methods start 12 px below it.
	 */
	int note_off_y = 0;

	/**
	 * Wraps each paragraph with getStringLimitIndex after stripping curly quotes and commas, and
	 * leaves a 4 px gap between paragraphs. On boards taller than 400 px, the text starts level
	 * with the first grid line.
	 */
	void drawNote(Graphics2D g) {
		setRenderingHint(g);
		int offx = noteX - 2;
		int offy = noteY + 12;
		if(board_height>400)
		 offy = getY(0);
		for (String str : slist) {
			if (str == null)
				continue;
			str = str.replaceAll("[“,”]", "");
			while (str != null && !str.equals("")) {
				int limitIndex = getStringLimitIndex(g, mFont1, str, noteW + 2);
				String str1 = null;
				if (str.length() > limitIndex) {
					str1 = str.substring(limitIndex);
					str = str.substring(0, limitIndex);
				}

				TextLayout tl = new TextLayout(str, mFont1, g
					.getFontRenderContext());
				Rectangle2D rt = tl.getBounds();
				g.setColor(blackColor);
				tl.draw(g, (float) (offx - rt.getX() + 1), offy);
				offy += rt.getHeight() + 2;

				str = str1;
			}
			offy += 4;
		}
		note_off_y = offy;
	}

	/**
	 * -1 means no earlier comment needs erasing.
	 */
	int last_comment_off_y = -1;

	/**
	 * Erases the previous comment area, then prints a step label followed by the trimmed text,
	 * stopping once the text comes within 30 px of the board bottom. A null or empty str only
	 * erases and resets the marker.
	 */
	void drawComment(Graphics2D g, int handindex, String str) {
		setRenderingHint(g);
		int offx = noteX - 2;
		int offy = note_off_y + 12;

		if (last_comment_off_y != -1) {
			g.setColor(boardColor);
			g.fillRect(offx, offy - 12, noteW + 2, last_comment_off_y + 12);
		}
		if (str == null || str.isEmpty()) {
			last_comment_off_y = -1;
			return;
		}
		str = "第" + handindex + "步：" + str.trim();

		g.setColor(blackColor);
		while (str != null && !str.equals("")) {
			int limitIndex = getStringLimitIndex(g, mFont1, str, noteW + 2);
			String str1 = null;
			if (str.length() > limitIndex) {
				str1 = str.substring(limitIndex);
				str = str.substring(0, limitIndex);
			}
			TextLayout tl = new TextLayout(str, mFont1, g
				.getFontRenderContext());
			Rectangle2D rt = tl.getBounds();
			tl.draw(g, offx, offy);
			offy += rt.getHeight() + 2;
			if (offy > board_height - 30)
				break;
			str = str1;
		}
		last_comment_off_y = offy;
	}

	/**
	 * A rolling buffer of wrapped comment lines and their heights that persists across frames, so
	 * comments from earlier steps scroll upwards as new ones arrive.
	 */
	List<String> comments = new ArrayList<String>();
	List<Integer> commentsHeights = new ArrayList<Integer>();

	void drawComment2(Graphics2D g, int handindex, String str) {
		setRenderingHint(g);
		int offx = noteX - 2;
		int offy = note_off_y + 12;

		int width = noteW - 2;
		int height = board_height - offy - 40;
		if (str == null || str.isEmpty()) {
			return;
		}
		g.setColor(boardColor);
		g.fillRect(offx, offy - 12, width + 1, height + 12);

		str = "【第" + (handindex + 1) + "步】" + str.trim();

		g.setColor(blackColor);
		boolean firstline = true;
		while (str != null && !str.equals("")) {
			int limitIndex = getStringLimitIndex(g, mFont1, str, width);
			String str1 = null;
			if (str.length() > limitIndex) {
				str1 = str.substring(limitIndex);
				str = str.substring(0, limitIndex);
			}
			TextLayout tl = new TextLayout(str, mFont1, g
				.getFontRenderContext());
			Rectangle2D rt = tl.getBounds();
			commentsHeights.add((int) (rt.getHeight() + (firstline ? 5 : 3)));
			comments.add(str);
			firstline = false;
			str = str1;
			int commentsHeight = 0;
			for (Integer h : commentsHeights) {
				commentsHeight += h;
			}
			if (commentsHeight > height) {
				comments.remove(0);
				commentsHeights.remove(0);
			}
		}
		int y = offy;
		for (int index = 0; index < comments.size(); index++) {
			String s = comments.get(index);
			TextLayout tl = new TextLayout(s, mFont1, g.getFontRenderContext());
			Rectangle2D rt = tl.getBounds();
			y += commentsHeights.get(index);
			tl.draw(g, (float) (offx - rt.getX() + 1), (float) (y - rt
				.getHeight()));
		}
	}

	/**
	 * Fixed cell size for drawNoteHandNumberString1, measured once from "H" and cached.
	 */
	int HandLetterPrintWidth = -1;
	int HandLetterPrintHeight = -1;

	private void calcMaxHandLetterPrintWidth(Graphics2D g) {
		if (HandLetterPrintWidth != -1)
			return;

		TextLayout tl = new TextLayout("H", mFont1, g.getFontRenderContext());
		Rectangle2D rt = tl.getBounds();
		HandLetterPrintWidth = (int) (rt.getWidth() + 0.5);
		HandLetterPrintHeight = (int) (rt.getHeight() + 0.5);
	}

	String last_String = "";

	/**
	 * Draws the label in fixed-width cells and repaints only those cells whose character differs
	 * from last_String; a shorter new label blanks the extra cells with spaces.
	 */
	void drawNoteHandNumberString1(Graphics2D g, int HandNumber, int gx, int gy) {

		setRenderingHint(g);
		calcMaxHandLetterPrintWidth(g);
		handnumber_offx = noteX;
		handnumber_offy = noteY + (noteH - HandLetterPrintHeight) - 6;
		if(board_height>400)
			 handnumber_offy = getY(BoardSize-1);
		// For example, HandNumber 0 at gx 8, gy 3 gives "1: J4".
		String str = String.valueOf(HandNumber + 1) + ": " + (char) ('A' + gx + (gx >= 8 ? 1 : 0))
			+ String.valueOf(gy + 1);

		int length = Math.max(last_String.length(), str.length());
		for (int index = 0; index < length; index++) {
			char ch1 = ' ';
			char ch2 = ' ';
			if (index < last_String.length())
				ch1 = last_String.charAt(index);
			if (index < str.length())
				ch2 = str.charAt(index);
			if (ch1 != ch2) {
				g.setColor(boardColor);
				g.fillRect(handnumber_offx, handnumber_offy,
					HandLetterPrintWidth, HandLetterPrintHeight + 1);
				TextLayout tl = new TextLayout(String.valueOf(ch2), mFont1, g
					.getFontRenderContext());
				g.setColor(blackColor);
				tl.draw(g, handnumber_offx, handnumber_offy
					+ HandLetterPrintHeight);
			}
			handnumber_offx += HandLetterPrintWidth;
		}
		last_String = str;
	}

	/**
	 * Box of the previous label, kept so the next call can erase it; -1 means nothing has been
	 * drawn yet.
	 */
	int handnumber_offx = -1;
	int handnumber_offy = -1;
	int handnumber_width = -1;
	int handnumber_height = -1;
	TextLayout handnumberTextLayout = null;

	/**
	 * Erases the previous label with a 4 px margin, then centres the new label horizontally in the
	 * note column near its bottom, or level with the last grid line on boards taller than 400 px.
	 */
	private void drawNoteHandNumberString(Graphics2D g, int HandNumber, int gx,
		int gy) {
		setRenderingHint(g);
		if (handnumber_offx != -1) {
			g.setColor(boardColor);
			g.fillRect(handnumber_offx - 4, handnumber_offy - 4,
				handnumber_width + 8, handnumber_height + 8);
		}
		// The column letter here skips 'I', as the board labels do. The number is the step index + 1,
		// setup stones included.
		String str = String.valueOf(HandNumber + 1) + ": " + (char) ('A' + gx + (gx >= 8 ? 1 : 0))
			+ String.valueOf(gy + 1);
		TextLayout tl = new TextLayout(str, mFont1, g.getFontRenderContext());
		Rectangle2D rt = tl.getBounds();
		handnumber_offx = noteX + (int) ((noteW - rt.getWidth()) / 2.0);
		handnumber_offy = noteY + (int) (noteH - rt.getHeight()) - 6;
		if(board_height>400)
			 handnumber_offy = getY(BoardSize-1);
		handnumber_width = (int) rt.getWidth();
		handnumber_height = (int) rt.getHeight();
		g.setColor(blackColor);
		tl.draw(g, handnumber_offx, (float) handnumber_offy + handnumber_height);
		handnumberTextLayout = tl;
	}

	/**
	 * Builds a transparent delta frame for the note GIF. The previous move keeps its number as a
	 * flat stone when numbers are shown; otherwise only its marker is painted over. Stones in this
	 * step's eatinglist that it captured are erased, then the current stone, label and comment are
	 * drawn.
	 */
	private BufferedImage drawChessManualNoteFrame(int handindex)
		throws IOException {
		BufferedImage image = new BufferedImage(total_width, total_height,
			BufferedImage.TYPE_INT_RGB);

		Graphics2D g = image.createGraphics();

		clearBoard(g);

		if (glist != null) {
			if (handindex > 0) { // 画上手
				ChessStep go = glist.getStep(handindex - 1);
				if (DisplayHandNumber)
					drawMan0(g, go.getC(), go.getX(), go.getY(), handindex - 1);
				else
					undrawFlag(g, go.getC(), go.getX(), go.getY());
			}

			ChessStep thisgo = glist.getStep(handindex);
			if (thisgo.eatinglist != null) {
				for (ChessStep go : thisgo.eatinglist) {
					if (go.eatedby != null && go.eatedby.index == handindex) {
						undrawMan(g, go.getX(), go.getY());
					}
				}
			}
			drawMan1(g, thisgo.getC(), thisgo.getX(), thisgo.getY(), handindex);
			drawNoteHandNumberString(g, handindex, thisgo.getX(), thisgo.getY());
			drawComment2(g, handindex, thisgo.getComment());
		}

		g.dispose();

		return image;
	}

	/**
	 * The opening frame holds the full board, setup stones and notes. Each later frame waits one
	 * step longer: with delay 100, the first frame gets 10, the moves get 100, 101, 102 and so on,
	 * and a final all-transparentColor frame gets the running delay times 100.
	 */
	public byte[] getNoteGifBytes(int delay) {
		BufferedImage image = new BufferedImage(total_width, total_height,
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		drawBoard(g);
		drawFixedKo0(g);
		drawNote(g);
		g.dispose();

		int delta_delay = delay / 100;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			AnimatedGifEncoder e = new AnimatedGifEncoder();
			e.setRepeat(0);
			e.setLocalPallete(false);

			e.start(baos);
			e.setDelay(delay / 10);
			e.addFrame(image);
			e.setTransparent(transparentColor);
			e.setForceClear(false);

			for (int index = fixedKoNumber; index < glist.size(); index++) {
				image = drawChessManualNoteFrame(index);
				e.setDelay(delay);
				delay += delta_delay;
				e.addFrame(image);
			}
			e.setDelay(delay * 100);
			image = new BufferedImage(total_width, total_height,
				BufferedImage.TYPE_INT_RGB);
			g = image.createGraphics();
			clearBoard(g);
			e.addFrame(image);
			e.finish();

			return baos.toByteArray();
		} catch (IOException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Wraps the bytes from the last drawChessManual, drawCornerChessManual or getChessManualBytes
	 * call.
	 */
	public InputStream getResultImageInputStream() throws IOException {
		return new ByteArrayInputStream(ResultBytes);
	}

	public int getInputStreamLength() {
		return ResultBytes.length;
	}

	/**
	 * Size of the image built by the last still-image call.
	 */
	public int getWidth() {
		return ResultImage.getWidth();
	}

	public int getHeight() {
		return ResultImage.getHeight();
	}

	public String getFileExt() {
		return type;
	}

	public byte[] getResultBytes() {
		return ResultBytes;
	}
	/**
	 * Candidate background pictures loaded through ImageLoader; one is picked at random.
	 */
	static String[] files = {
				"/images/system/Chrysanthemum.gif",
				"/images/system/Tulips.gif",
				"/images/system/Penguins.jpg",
				"/images/system/Koala.jpg",
				"/images/system/Hydrangeas.gif"
				};
	
	/**
	 * Static, so once loaded and tinted it is shared by every instance, whatever colour or factor
	 * those instances pass later.
	 */
	static Image AlphaBackgroundImage = null;
	
	/**
	 * 设置背景图片
	 * @param g
	 * @param color
	 * @param factor
	 * @param width
	 * @param height
	 * @throws IOException
	 */
	void setAlphaBackgroundImage(Graphics2D g, Color color, float factor, int width, int height) throws IOException {
		// Locking on the shared array lets only one thread pick and load the image. If loading or
		// tinting yields null, the next call tries again with a new random pick.
		synchronized (files) {
			if (AlphaBackgroundImage == null) {
				Random r = new Random();
				r.setSeed(System.currentTimeMillis());
				String file = files[Math.abs(r.nextInt()) % files.length];
				BufferedImage bimage = ImageLoader.get(file);
				if (bimage != null) {
					AlphaBackgroundImage = alphaImage(bimage, color, factor);
				}
			}
		}
		if (AlphaBackgroundImage != null)
			g.drawImage(AlphaBackgroundImage, 0, 0, width, height, null);
	}
	
	
	/**
	 * 设置图片色彩
	 * @param image
	 * @param color
	 * @param factor
	 * @return
	 */
	public static Image alphaImage(BufferedImage image, Color color, float factor) {
		int width = image.getWidth();
		int height = image.getHeight();

		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		int[] pixels = new int[width * height];
		PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			pixelgrabber.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
			return null;
		}
		// A failed grab yields null, which leaves the shared background unset.
		if ((pixelgrabber.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
			return null;
		}
		long x_bar = 0;
		int index = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[index];
				int red = (pixel >> 16) & 0xff;
				int green = (pixel >> 8) & 0xff;
				int blue = pixel & 0xff;
				int gray = (red + (green << 1) + blue) >> 2;
				x_bar += gray;
				index++;
			}
		}
		double wh = 1 / ((double) width * height);
		double x_bar_f = x_bar * wh;
		// brighter images are blended in more weakly
		x_bar_f /= 255;
		int factorA = (int) (factor * 1024 * (1 - x_bar_f * x_bar_f * 0.75));

		int index1 = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[index1];
				int alpha = (pixel >> 24) & 0xff;
				int red = (pixel >> 16) & 0xff;
				int green = (pixel >> 8) & 0xff;
				int blue = pixel & 0xff;
				red = r + ((red * factorA) >> 10);
				if (red > 255)
					red = 255;
				green = g + ((green * factorA) >> 10);
				if (green > 255)
					green = 255;
				blue = b + ((blue * factorA) >> 10);
				if (blue > 255)
					blue = 255;
				// The source alpha is kept unchanged; only the colour channels are tinted.
				pixels[index1] = ((alpha << 24) | (red << 16) | (green << 8) | blue);
				index1++;
			}
		}
		Image im = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, pixels, 0, width));
		return im;
	}

	/**
	 * Prints map11 sampled at steps of 0.1 across [0,1].
	 */
	public static void main(String[] args) {
		for(double r=0;r<=1.0;r+=0.1){
			System.out.println(r+"\t"+map11(r));
		}
	}
}

/*
 * Renders a game record as a board image inside a Swing label and lets the user step through it
 * or, in research mode, branch off and try moves. refresh() pulls the move list from the
 * request-information object and rebuilds the renderer. Every navigation method funnels into
 * drawBoard(int), which clamps the index, renders and caches the image. Mouse clicks are mapped to
 * board points on a worker thread and then forwarded as moves; in research mode they are first
 * validated and appended locally.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.playing.Playing;
import com.brirorio.client.Main;
import com.brirorio.client.ui.MatchBoardRequestInformation;
import com.brirorio.client.ui.MatchPlayUI;
import com.brirorio.client.ui.element.Message;
import com.brirorio.util.image.ChessStep;
import com.brirorio.util.image.ChessStepList;
import com.brirorio.util.image.PhotoChessMannual;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class MatchBoard extends JLabel {

	private static final long serialVersionUID = -9101300068519716641L;

	/**
	 * Source of the move list, board size, turn state and message display; refresh() and the click
	 * handler read it.
	 */
	MatchBoardRequestInformation mpu = null;

	PhotoChessMannual pcm;

	ChessStepList chessSteplist;

	List<Gostep> golist;

	/**
	 * Index of the displayed move, kept by drawBoard between -1 and size minus one; it starts at
	 * Integer.MAX_VALUE so the first draw clamps to the last move.
	 */
	int currentIndex;

	public MatchBoard(MatchBoardRequestInformation mpu) {

		this.mpu = mpu;

		currentIndex = Integer.MAX_VALUE;

		addMatchboardEventHandler();

		refresh();
	}

	public void drawBoard() {

		drawBoard(currentIndex);
	}

	/**
	 * Last rendered image; null forces the next drawBoard to render again even at the same index.
	 */
	BufferedImage boardimage = null;

	int old_Width = 0;

	boolean displayHandNumber = true;

	/**
	 * How many of the latest moves to number; Integer.MAX_VALUE means number them all.
	 */
	int displaytLastHandNumber = Integer.MAX_VALUE;

	void drawBoard(int index) {

		synchronized (this) {

			// Skips rendering when nothing changed; the display setters clear boardimage to get
			// past this check.
			if (boardimage != null && index == currentIndex && old_Width == getWidth())
				return;

			if (index < 0) {

				index = -1;
			}

			// Clamps past-the-end indexes, so last() with Integer.MAX_VALUE lands on the final
			// move; with an empty list this yields -1.
			if (index >= golist.size())
				index = golist.size() - 1;

			currentIndex = index;

			// 棋盘边长按高度计算，最小 100
			pcm.setBoardLength(getHeight()< 100 ? 100 :getHeight());

			pcm.setDisplayHandNumber(displayHandNumber);

			// For example, at index 49 showing the last 10 moves this passes 40; with
			// Integer.MAX_VALUE the value is negative and cannot overflow because index is at
			// least -1.
			pcm.setDisplayFirstHandNumber(index - displaytLastHandNumber + 1);

			pcm.setDrawCurrentManFlag(true);

			pcm.drawImage(index);

			boardimage = pcm.getResultImage();

			setIcon(new ImageIcon(boardimage));

			old_Width =  getHeight();
		}

	}

	/**
	 * Writes the last rendered image as PNG; nothing is written before the first draw, and write
	 * failures are only logged.
	 */
	public void save(File file) {

		if (boardimage != null) {

			try {

				ImageIO.write(boardimage, "png", file);

			} catch (IOException e) {

				Message.log("错误", "保存棋局图像", file.getPath());

				e.printStackTrace();
			}

		}

	}

	/**
	 * Leaving research mode here restores the index where research began, and fetching the list
	 * again from mpu discards research moves; the next draw renders afresh because boardimage is
	 * cleared.
	 */
	public void refresh() {

		synchronized (this) {

			if (inResearchMode) {

				inResearchMode = false;

				currentIndex = this.researchStartIndex;
			}

			boardimage = null;

			golist = mpu.getGolist();

			// Must follow the golist and inResearchMode updates, since the renderer is built from
			// them.
			pcm = CreatePhotoChessMannual();

			chessSteplist = pcm.getChessGolist();

		}

	}

	boolean inResearchMode = false;
	
	int researchStartIndex = -1;

	public boolean inResearchMode() {

		return inResearchMode;
	}

	/**
	 * Truncates the list to moves 0 through currentIndex, so research branches from the displayed
	 * position; the full record returns only through refresh().
	 */
	public void setResearchMode() {

		if (inResearchMode)
			return;

		inResearchMode = true;

		boardimage = null;

		this.researchStartIndex = currentIndex;
		
		List<Gostep> researchgolist = new ArrayList<Gostep>();

		for (int i = 0; i < golist.size() && i <= researchStartIndex; i++) {

			researchgolist.add(golist.get(i));
		}

		golist = researchgolist;

		pcm = CreatePhotoChessMannual();

		chessSteplist = pcm.getChessGolist();
	}

	void addStep(int x, int y) {

		if (!inResearchMode)
			return;

		ChessStep cStep = currentIndex < 0 ? null : chessSteplist
				.getStep(currentIndex);

		// 上一手为黑方时下白子(2)，否则下黑子(1)
		Gostep step = new Gostep(
				cStep != null && !cStep.isWhite() ? 2 : 1, x, y);

		List<Gostep> temp_golist = null;

		// Placing a stone before the end discards later moves: with 30 moves viewed at index 19,
		// the copy holds moves 0 to 19 and the new move becomes index 20. At the end the list is
		// appended in place.
		if (!isLastIndex()) {

			temp_golist = new ArrayList<Gostep>();

			for (int i = 0; i <= currentIndex; i++) {

				temp_golist.add(golist.get(i));
			}

		} else {

			temp_golist = golist;
		}

		// 着法验证
		String move = MatchPlayUI.letters.substring(x, x + 1) + y;

		Playing.MoveMessage mmsg = Playing.canMoveto(temp_golist, x, y,
				step.getC());

		mpu.displayMessage(move + ":" + mmsg.getMessage());

		if (mmsg.isCan()) {

			temp_golist.add(step);

			golist = temp_golist;
			
			// Branching earlier than the research start moves that start back to where the record
			// and the research line diverge.
			if(currentIndex < this.researchStartIndex)
				this.researchStartIndex = currentIndex;

			pcm = CreatePhotoChessMannual();

			chessSteplist = pcm.getChessGolist();

			// Advances the view onto the newly added move.
			next();
		}

	}

	/**
	 * In research mode the renderer also receives researchStartIndex.
	 */
	PhotoChessMannual CreatePhotoChessMannual() {

		PhotoChessMannual pcm = new PhotoChessMannual();

		pcm.setGoStepList(golist);
		
		if(inResearchMode)
			pcm.setBlueHandNumber(researchStartIndex);
		
		pcm.setDebug(Main.debug);

		return pcm;
	}

	public int getCurrentIndex() {

		return currentIndex;
	}

	public ChessStep getGostep() {

		return chessSteplist.getStep(currentIndex);
	}

	/**
	 * Also true for an empty list, since currentIndex is then -1 and size minus one is -1.
	 */
	public boolean isLastIndex() {

		if (currentIndex >= chessSteplist.size() - 1)
			return true;

		return false;
	}

	public int getStepCount() {

		return golist.size();
	}

	public void prev() {

		drawBoard(currentIndex - 1);
	}

	public void next10() {

		drawBoard(currentIndex + 10);
	}

	public void prev10() {

		drawBoard(currentIndex - 10);
	}

	public void seek(int index) {

		drawBoard(index);
	}

	public void first() {

		drawBoard(0);
	}

	public void last() {

		drawBoard(Integer.MAX_VALUE);
	}

	public void redraw() {

		drawBoard(currentIndex);
	}

	public void next() {

		drawBoard(currentIndex + 1);

		if (Main.debug) {

			Playing.MoveMessage msg = Playing
					.getMoveMessage(golist, currentIndex);

			mpu.displayMessage(msg.getMessage());
		}
	}

	public void setDisplayNoHandNumber() {

		displayHandNumber = false;

		boardimage = null;

		redraw();
	}

	public void setDisplayAllHandNumber() {

		displayHandNumber = true;

		displaytLastHandNumber = Integer.MAX_VALUE;

		boardimage = null;

		redraw();
	}

	public void setDisplayPartHandNumber(int number) {

		displayHandNumber = true;

		displaytLastHandNumber = number;

		boardimage = null;

		redraw();
	}

	/**
	 * Counts captured white stones, the ones black has taken; getWhiteChizi mirrors this for black
	 * stones. Returns zero while there is no renderer.
	 */
	public int getBlackChizi() {

		int num = 0;

		if (pcm != null) {

			ChessStepList list = pcm.getChessGolist();

			for (int i = 0; i < list.size(); i++) {

				ChessStep step = list.getStep(i);

				if (step.isEated() && step.isWhite())
					num++;
			}

			return num;
		}

		return num;
	}

	public int getWhiteChizi() {

		int num = 0;

		if (pcm != null) {

			ChessStepList list = pcm.getChessGolist();

			for (int i = 0; i < list.size(); i++) {

				ChessStep step = list.getStep(i);

				if (step.isEated() && step.isBlack())
					num++;
			}
			return num;
		}

		return num;
	}

	/**
	 * Lets only one click be processed at a time; clicks that arrive while it is false are
	 * dropped.
	 */
	private AtomicBoolean CanPutDownMan = new AtomicBoolean(true);

	static Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);

	static Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

	void addMatchboardEventHandler() {

		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {

				// 重要，处理对弈着法，必须在我的回合并且对弈尚未结束的情况

				if (!inResearchMode) {

					// Outside research mode only a player on their turn in an unfinished game may
					// click; research mode skips these checks.
					if (!mpu.isPlayer())
						return;

					if (!mpu.isMyturn())
						return;

					if (mpu.isEnd())
						return;
				}

				if (e.getButton() == MouseEvent.BUTTON1) {

					if (pcm == null)
						return;

					if (mpu.isRefreshing())
						return;

					final int x = e.getX();

					final int y = e.getY();

					// Coordinate mapping and move handling run off the event thread, with a wait
					// cursor shown until they finish.
					new Thread() {

						@Override
						public void run() {

							// getAndSet claims the flag atomically; returning before the try
							// leaves the flag for the owning thread to reset.
							if (!MatchBoard.this.CanPutDownMan.getAndSet(false)) {
								System.out.println("!CanPutDownMan.getAndSet(false)");
								return;
							}

							MatchBoard.this.setCursor(WAIT_CURSOR);

							try {

								double X = pcm.getXLogic(x, getWidth());

								double Y = pcm.getYLogic(y, getHeight());

								// Clicks snap to the nearest intersection, and points outside the
								// board size are then ignored.
								int X0 = (int) Math.round(X);

								int Y0 = (int) Math.round(Y);

								if (Math.abs(X - X0) > 0.75
										|| Math.abs(Y - Y0) > 0.75)
									return;

								if (X0 < 0 || X0 >= mpu.getBoardSize() || Y0 < 0 || Y0 >= mpu.getBoardSize())
									return;

								// Move text is a column letter taken from MatchPlayUI.letters plus
								// the row number.
								String move = MatchPlayUI.letters.substring(X0, X0+1) + Y0;
								
								// In research mode the move is validated and added locally, then
								// still passed to processMove.
								if(inResearchMode)
									addStep(X0, Y0);

								mpu.processMove(move);

							} finally {

								MatchBoard.this.CanPutDownMan.set(true);

								MatchBoard.this.setCursor(DEFAULT_CURSOR);
							}
						}
					}.start();

				}

			}

		});

	}

}

/*
 * Reads match and win totals from the database and draws them as a scatter image, where each disc
 * stands for the players found at one (matches, wins) point. saveStarSkyImageToFile runs two
 * queries. It passes the all-player totals and one player's yearly rows to drawImage, then writes
 * the image with ImageIO. drawImage scales both axes through normalFunctionX, whose curve comes
 * from the static NormalType, so setNormalType must run before drawing to take effect. A Matrix
 * built from the list supplies the disc sizes and names, and a RectangleOverlapper keeps names off
 * the discs and off each other.
 */
package com.brirorio.statistics;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.analysis.Matrix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * 比赛次数与胜场的关系。
 * 
 * 比赛次数为横坐标，胜场为纵坐标，画出每个参赛人之间的相对位置。
 *
 */
public class MatchCountRelativeDO {
	// 存放要画图的数据点
	public static class DataDot {
		// 球员ID
		public int ID;
		// 球员姓名
		public String Name;
		// 年份
		public int Year;
		// 横坐标，比赛局次
		public int XValue;
		// 纵坐标，胜场数
		public double YValue;
		/**
		 * Leaves Year at 0; used for the all-time totals, where no single year applies.
		 */
		public DataDot(int ID, String Name, int XValue, double YValue) {
			this.ID = ID;
			this.Name = Name;
			this.XValue = XValue;
			this.YValue = YValue;
		}
		public DataDot(int ID, String Name, int year,int XValue, double YValue) {
			this.ID = ID;
			this.Name = Name;
			this.Year = year;
			this.XValue = XValue;
			this.YValue = YValue;
		}
		// Accessors
		public int getID(){
			return this.ID;
		}
		public String getName(){
			return this.Name;
		}
		public int getXValue() {
			return this.XValue;
		}
		public double getYValue() {
			return this.YValue;
		}
	}

	// 每个球员到目前为止的总局次（x 坐标）和，和总胜场（y 坐标）和。生成代表星空的数据。
	public static Vector<DataDot> getMatchCountVictoryRatio()
			throws DBException, SQLException {
		// result vector
		Vector<DataDot> r = new Vector<DataDot>();

		Database db = null;
		// db stays null if the constructor throws, so the finally block only closes a connection
		// that was actually opened.
		try {
			db = new Database();

			String s = "select p.ID, p.Name, "
					+ "SUM(ps.TotalCount), SUM(ps.VictoryCount) " + //
					"from PlayerStatistic ps, Player p " + //
					"where ps.ID = p.ID and p.PlayerClass = 1 " +
					"group by p.ID, p.Name " +
					// 没比赛记录的就算了
					"having SUM(ps.TotalCount) > 0 " + //
					"order by SUM(ps.TotalCount) desc";
			// Every row is copied into a DataDot inside the try, because the finally block closes
			// the database as soon as the method returns.
			ResultSet rst = db.queryAll(s);

			while (rst.next()) {
				int ID = rst.getInt(1);
				String Name = rst.getString(2);
				int Count = rst.getInt(3);
				int VictoryCount = rst.getInt(4);

				// Rows with zero total matches are skipped, so no dot has XValue 0.
				if (Count == 0) {
					continue;
				}

				r.add(new DataDot(ID, Name, Count, VictoryCount));
			}

			return r;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// 得到一个球员的个年份的局次和胜场情况。
	public static Vector<DataDot> getMatchCountVictory(int PlayerID)
			throws DBException, SQLException {
		// result vector
		Vector<DataDot> r = new Vector<DataDot>();

		Database db = null;
		try {
			db = new Database();

			// Gives one row per year for the given player, and STYear > 0 drops rows without a
			// year. The year order lets drawImage add the rows into running totals.
			String s = "select p.ID, p.Name, ps.STYear, " + //
					"SUM(ps.TotalCount), SUM(ps.VictoryCount) " + //
					"from PlayerStatistic ps, Player p " + //
					"where ps.ID = p.ID and ps.ID = "
					+ PlayerID
					+" and ps.STYear > 0 "+
					"group by p.ID, p.Name, ps.STYear " + //
					"order by ps.STYear";
			ResultSet rst = db.queryAll(s);

			while (rst.next()) {
				int ID = rst.getInt(1);
				String Name = rst.getString(2);
				int Year = rst.getInt(3);
				int Count = rst.getInt(4);
				int VictoryCount = rst.getInt(5);

				if (Count == 0) {
					continue;
				}

				r.add(new DataDot(ID, Name, Year, Count, VictoryCount));
			}

			return r;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// 使用星座数据列表构建作图矩阵
	static Matrix TransferDataDotList2Matrix(Vector<DataDot> list) {
		// The value added for each dot is read back with getValue to size its disc, and the stored
		// dot is read back with getObject for its name.
		Matrix m = new Matrix();

		for (DataDot dot : list) {
			// 将每个数据点的值保存于Matrix的相应位置。
			m.addValue(dot.XValue, (int) dot.YValue, 1);
			
			// 保存每个点的ID，以及相关信息，这些信息可以在画图的时候使用。
			m.setObject(dot.XValue, (int) dot.YValue, dot);
		}

		return m;
	}

	// 画一个箭头
	static void drawArrow(Graphics2D g, int x1, int y1, int x2, int y2,
			int length, int angle_in_degree) {

		// The shaft is drawn first, then a filled triangle with its point at (x2, y2).
		g.drawLine(x1, y1, x2, y2);

		// get the angle
		double angle = Math.atan2(y1 - y2, x1 - x2);

		// The barbs sit length pixels from the tip at plus and minus this angle from the
		// tip-to-start direction. For a rightward arrow that direction is π, so with 20 degrees
		// both barbs lie about 10 pixels behind the tip, one above and one below the shaft.
		double delta_angle = Math.PI * angle_in_degree / 180.0;

		// the side of the triangle
		double xa = length * Math.cos(angle + delta_angle) + x2;
		double ya = length * Math.sin(angle + delta_angle) + y2;
		double xb = length * Math.cos(angle - delta_angle) + x2;
		double yb = length * Math.sin(angle - delta_angle) + y2;
		g.fillPolygon(new int[] { x2, (int) Math.round(xa), (int) Math.round(xb) }, new int[] { y2, (int) Math.round(ya),
				(int) Math.round(yb) }, 3);
	}
	
	// 作图的时候，进行数据放大时所使用的转换系数。
	static int NormalType = 0;
	
	/**
	 * 数据放大方式。
	 * 
	 * 在生成星空图时，原始数据为:
	 * all players count in x-axis.
	 * all players victory count in y-axis.
	 * player count in x-axis.
	 * player victory count in y-axis.
	 * 
	 * @param type Possible value:
	 * 0 - f(x) = x
	 * 1 - f(x) = ln(x)
	 * 2 - f(x) = ln(x)*ln(x)
	 * 3 - f(x) = sqrt(x)
	 * 4 - f(x) = pow(x,1/3)
	 */
	public void setNormalType(int type){
		// Writes a static field, so the choice applies to every later drawImage call in the
		// process, not only to this instance.
		NormalType = type;
	}
	
	// 计算 y 坐标放大
	static double normalFunctionY(double y){
		// 目前 X,Y 做同样处理。
		return normalFunctionX(y);
	}
	
	// 计算 x 坐标放大
	static double normalFunctionX(double x) {
		// Every call in this file passes a count plus 1. That turns a zero count into 1, so the
		// log cases give 0 rather than negative infinity. Any type not listed, including 0, falls
		// through to the identity.
		switch(NormalType) {
		case 1: // log(x)
			{
				double y = Math.log(x);
				return y;
			}
		case 2: // log(x)*log(x)
			{
				double y = Math.log(x);
				return y * y;
			}
		case 3: // sqrt(x)
			return Math.sqrt(x);
			
		case 4: // pow(x,1.0/3.0)
			return Math.pow(x, 1.0/3.0);

		case 5: // pow(x,1.0/4.0)
			return Math.pow(x, 1.0/4.0);

		case 21: // log(x) ^ 1.5
			{
				double y = Math.log(x);
				return Math.pow(y, 1.5);
			}

		case 0:
		default:
			return x;
		}
	}

	// 计算和判断新的数据是否与已有的数据重叠
	static class RectangleOverlapper {
		Vector<Rectangle> used_area = new Vector<Rectangle>();

		// Check if an given area is overlapped with an area that is already
		// occupied?
		public boolean isOverlap(Rectangle rect) {
			// Rectangles that only share an edge do not count. For r at x 0 with width 10 and rect
			// at x 10, x1 and x2 are both 10, so the loop moves on.
			for (Rectangle r : used_area) {
				int x1 = Math.max(r.x, rect.x);
				int x2 = Math.min(r.x + r.width, rect.x + rect.width);
				if (x1 >= x2) {
					continue;
				}
				
				int y1 = Math.max(r.y, rect.y);
				int y2 = Math.min(r.y + r.height, rect.y + rect.height);
				if (y1 < y2) {
					return true;
				}
			}
			return false;
		}

		// Add an occupied area
		public void addRectangle(Rectangle rectangle) {
			used_area.add(rectangle);
		}
		
		// Add an occupied area
		public void addRectangle(int x, int y, int width, int height) {
			used_area.add(new Rectangle(x, y, width, height));
		}

		/**
		 * Tests and inserts in one step, so a label box accepted here blocks every later label.
		 */
		public boolean addIFnotOverlap(int x, int y, int width, int height) {
			Rectangle r = new Rectangle(x, y, width, height);
			if (isOverlap(r) == false) {
				used_area.add(r);
				return true;
			}
			return false;
		}
	}

	// the rectangle overlapper used to prevent two words overlaps.
	static RectangleOverlapper rectangleOverlapper = new RectangleOverlapper();

	// 调试使用
	static StringBuilder debug = new StringBuilder();
	
	public static BufferedImage drawImage(Vector<DataDot> skyData,
			Vector<DataDot> starData, int width, int height) {
		// create image
		BufferedImage bi = new BufferedImage(width, height,
				BufferedImage.TYPE_BYTE_INDEXED);

		// occupied areas of this image only
		RectangleOverlapper rectangleOverlapper = new RectangleOverlapper();
		// debug is static and cleared on each call, so getDebugString reflects only the latest
		// image.
		debug.setLength(0);

		// 坐标原点坐标
		// 空白边
		int padding = 20;
		int arrow_length = 10;
		// The plot area starts 120 pixels in from each edge. For width 800, plot_x2 is 680 and
		// plot_width is 560.
		int plot_x1 = padding + 100;
		int plot_y1 = padding + 100;

		int plot_x2 = width - padding - 100;
		int plot_y2 = height - padding - 100;

		int plot_width = plot_x2 - plot_x1;
		int plot_height = plot_y2 - plot_y1;

		// retrieve context
		Graphics2D g = bi.createGraphics();
		g.setBackground(Color.white);
		g.fillRect(0, 0, width, height);

		// x,y axis
		{
			g.setColor(Color.black);

			// Y values are computed upward from plot_y1 and then flipped as height minus value,
			// because image rows grow downward.
			drawArrow(g, plot_x1, height-plot_y1, plot_x2 + arrow_length, height-plot_y1, arrow_length, 20);
			drawArrow(g, plot_x1, height-plot_y1, plot_x1, height-plot_y2 - arrow_length, arrow_length, 20);
		}

		// Find out the maximal value in the plotting area.
		double maxX = 0, maxY = 0;
		for (DataDot dot : skyData) {
			int x = dot.XValue;
			double y = dot.YValue;
			if (maxX < x) {
				maxX = x;
			}
			if (maxY < y) {
				maxY = y;
			}
		}

		// Both ratios divide by the transformed x maximum, so a player whose wins equal their
		// matches lands on the 100% line. With linear scaling, maxX 99 and width 800, maxX_ln is
		// 100 and ratioX is 5.6 pixels per match. If skyData is empty, maxX_ln is f(1), which is 0
		// for the log types and makes both ratios infinite.
		double maxX_ln = normalFunctionX(maxX + 1);
		double maxY_ln = maxX_ln;

		//
		// Specifies how many values to count to one pixel(在坐标系上计算一个基本坐标点将占用画布上多少像素点)
		double ratioX = plot_width / maxX_ln;
		double ratioY = plot_height / maxY_ln;

		// Draw the general trend.
		g.setColor(Color.blue);

		// Draws the blue curve for a 50% win rate: at match count v the y value is v/2. It starts
		// at the axis origin.
		int px = plot_x1;
		int py = plot_y1;
		int py100 = plot_y1;
		int V = (int) Math.round(maxX + 1);
		for (int v = 0; v <= V; v++) {
			double x = normalFunctionX(v + 1);
			double y = normalFunctionY(v * 0.5 + 1);

			int Vx = (int) Math.round(plot_x1 + x * ratioX);
			int Vy = (int) Math.round(plot_y1 + y * ratioY);

			g.drawLine(px, height-py, Vx, height-Vy);

			// 绘制100%胜率线
			double y100 = normalFunctionY(v + 1);
			int Vy100 = (int) Math.round(plot_y1 + y100 * ratioY);
			// The first 100% segment is skipped because py100 still holds the origin, so that line
			// starts at the v = 0 point instead of the corner.
			if (v > 0) {
				g.drawLine(px, height-py100, Vx, height-Vy100);
			}

			px = Vx;
			py = Vy;
			py100 = Vy100;
		}

		// 在中心平面画出所有球员的局次和胜场
		{
			g.setColor(Color.black);

			// the name font
			Font m_Font = new Font("宋体", Font.PLAIN, 12);

			// retrieve the data.
			Matrix m = TransferDataDotList2Matrix(skyData);

			// 首先画出所有星球
			for (Enumeration<Integer> xValues = m.getNoneZeroColumnValue(); xValues
					.hasMoreElements();) {

				int vx = xValues.nextElement();
				double x = normalFunctionX(vx + 1);

				for (Enumeration<Integer> yValues = m.getNoneZeroRow(vx); yValues
						.hasMoreElements();) {

					int vy = yValues.nextElement();

					// Cells with zero wins get neither a disc nor a name.
					if (vy == 0) {
						continue;
					}

					// 某局有几人取得这样的胜绩?
					int value = m.getValue(vx, vy);

					double y = normalFunctionY(vy+1);

					// 计算小球半径
					double r = Math.sqrt(value / Math.PI);
					if (r < 1) {
						r = 2;
					}

					// calculate the x,y
					int gx = (int) Math.round(plot_x1 + x * ratioX - r);
					// 坐标原点在左下角，我们需要倒转y方向的坐标使得Y轴向上。
					int gy = height-(int) Math.round(plot_y1 + y * ratioY + r);

					// 计算直径
					int gw = (int) Math.round(r * 2);
					int gh = (int) Math.round(r * 2);

					g.fillOval(gx, gy, gw, gh);

					// 记录已经填充过的区域
					rectangleOverlapper.addRectangle(gx, gy, gw, gh);

					debug.append("(").append(x).append(",").append(y)
							.append(",").append(value).append(")<br>\n");
				}
			}

			// The universe is created.
			// Now we will create the names

			// To prevent names overlaps
			// We will try to write a string at 4 places.
			// If all 4 places are already occupied, then give up.
			for (Enumeration<Integer> xValues = m.getNoneZeroColumnValue(); xValues
					.hasMoreElements();) {

				int vx = xValues.nextElement();
				// Repeats the disc pass geometry exactly, because name positions rely on gx, gy,
				// gw and gh matching the rectangles registered there.
				double x = normalFunctionX(vx + 1);

				for (Enumeration<Integer> yValues = m.getNoneZeroRow(vx); yValues
						.hasMoreElements();) {

					int vy = yValues.nextElement();

					if (vy == 0) {
						continue;
					}

					// 某局有几人取得这样的胜绩?
					int value = m.getValue(vx, vy);

					double y = normalFunctionY(vy+1);

					// 计算小球半径
					double r = Math.sqrt(value / Math.PI);
					if (r < 1) {
						r = 2;
					}

					// calculate the x,y
					int gx = (int) Math.round(plot_x1 + x * ratioX - r);
					// 注意倒转Y方向，使得Y轴向上
					int gy = height-(int) Math.round(plot_y1 + y * ratioY + r);

					// 计算直径
					int gw = (int) Math.round(r * 2);
					int gh = (int) Math.round(r * 2);

					// 显示名称
					// 在统计图里只显示名称，而不显示点的坐标
					DataDot dot = (DataDot) m.getObject(vx, vy);
					if (dot != null) {
						String s = dot.getName();
						TextLayout tl = new TextLayout(s, m_Font, g
								.getFontRenderContext());

						Rectangle2D rect2d = tl.getBounds();
						int tw = (int) Math.round(rect2d.getWidth());
						int th = (int) Math.round(rect2d.getHeight());

						// 如果重叠的话，尝试换位置
						// 第 1 个位置，星球右边
						int tx = gx + gw + 2;
						int ty = gy + (th + gh) / 2;
						if (rectangleOverlapper.addIFnotOverlap(tx, ty - th,
								tw, th)) {
							// draw it here
							tl.draw(g, tx, ty);
							continue;
						}

						// 第几个位置，星球左边
						tx = gx - 2 - tw;
						if (rectangleOverlapper.addIFnotOverlap(tx, ty - th,
								tw, th)) {
							// draw it here
							tl.draw(g, tx, ty);
							continue;
						}

						// 第几个位置，星球下面
						tx = gx + (gw - tw) / 2;
						// Puts the box top at gy + gw + 2, just under the disc, using the width as
						// the height because the disc is round.
						ty = gy + th + 2 + gw;
						if (rectangleOverlapper.addIFnotOverlap(tx, ty - th,
								tw, th)) {
							// draw it here
							tl.draw(g, tx, ty);
							continue;
						}

						// 第几个位置，星球上面
						tx = gx + (gw - tw) / 2;
						ty = gy + 2;
						if (rectangleOverlapper.addIFnotOverlap(tx, ty - th,
								tw, th)) {
							// draw it here
							tl.draw(g, tx, ty);
							continue;
						}
					}
				}
			}

			
		}

		// 玩家的比赛历程
		{
			g.setColor(Color.red);

			// Yearly rows are summed in order, so each red dot is the running total of matches and
			// wins up to that year.
			double Xv = 0;
			double Yv = 0;

			for (DataDot dot : starData) {
				Xv += dot.XValue;
				Yv += dot.YValue;

				// Skips years until at least one match has been counted.
				if (Xv < 1) {
					continue;
				}
				double x = normalFunctionX(Xv + 1);
				double y = normalFunctionY(Yv + 1);

				// 画小圆点
				g.fillOval(
						(int) Math.round(plot_x1 + x * ratioX - 2),
						height-((int) Math.round(plot_y1 + y * ratioY))-2,
						4, 4);
			}
		}
		
		// 释放句柄
		g.dispose();
		
		// finished.
		return bi;
	}

	// for test only
	public static String getDebugString() {
		// Holds one "(x,y,count)" entry per drawn disc from the latest drawImage call, each ending
		// in an HTML line break.
		return debug.toString();
	}
	
	// save image to an image file
	public static void saveStarSkyImageToFile(int PlayerID, File file, int width, int height,String imageType) 
		throws IOException, DBException, SQLException {
		
		// 每个人到目前为止的比赛总局次（X坐标）及胜场（y 坐标）
		Vector<DataDot> skyData = MatchCountRelativeDO
				.getMatchCountVictoryRatio();

		// 这个人各年度的比赛数据，在近场显示图上使用红色点表示出来。
		Vector<DataDot> starData = MatchCountRelativeDO
				.getMatchCountVictory(PlayerID);

		// imageType is an ImageIO format name such as png. ImageIO.write returns false, without an
		// exception, when no writer exists for it.
		BufferedImage skyImage = drawImage(skyData, starData, width, height);
		
		// writes image to a file
		ImageIO.write(skyImage, imageType, file);
	}

}

/*
 * Checks the player cross-weight statistics and the per-class player statistics against small
 * in-memory H2 databases. Each test opens its own named database through a SQLServerDataSource
 * given an H2 URL and inserts rows over that connection. It then assigns the static
 * Database.datasource, so the code under test reads those rows; because that field is shared, it
 * must be set before any call into PlayerCrossWeight or MyStatisticsDAO. The separate database
 * names keep one test's rows out of another's. PlayerCrossWeight is always driven calc first, then
 * its circle list, weights or images are read.
 */
package com.brirorio.statistics;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Statement;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirorio.database.Database;

public class PlayerCrossWeightTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so the PNG and GIF
	 * written below leave nothing behind.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void drawsACircleOfPlayersWhoBeatEachOtherInTurn() throws Exception {
		// the site's database as the container gets it: H2 with the shipped schema
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:crossweight");
		// The connection is never closed, which under H2's in-memory rules keeps the database and
		// its rows alive for the reads that follow.
		Statement st = ds.getConnection().createStatement();
		st.execute("insert into Player(ID,Name) values(1,'古力'),(2,'李昌镐'),(3,'常昊')");
		// 1 beats 2, 2 beats 3 and 3 beats 1, each three times, as Black and as White
		st.execute("insert into Match(ID,BlackPlayerID,WhitePlayerID,Result) values(1,1,2,1),(2,2,1,2),(3,1,2,1),"
				+ "(4,2,3,1),(5,3,2,2),(6,2,3,1),(7,3,1,1),(8,1,3,2),(9,3,1,1)");
		Database.datasource = ds;

		PlayerCrossWeight cross = new PlayerCrossWeight();
		// calc must run before getCircleList, which is empty of meaning until the weights are
		// computed.
		cross.calc(1, 50, 3, 5, 100);
		// The three players beat one another in a ring, so exactly one circle of three is
		// expected.
		assertEquals(1, cross.getCircleList().size());
		PlayerCrossWeight.Circle circle = cross.getCircleList().get(0);
		assertEquals(3, circle.size());

		File png = dir.newFile("circle.png");
		cross.saveImageToFile(circle, "png", png);
		BufferedImage image = ImageIO.read(png);
		// The saved PNG must have the width of the image drawCircle gives for rotation 0, and the
		// next check requires it to be square.
		assertEquals(cross.drawCircle(circle, 0, true).getWidth(), image.getWidth());
		assertEquals(image.getWidth(), image.getHeight());
		File gif = dir.newFile("circle.gif");
		cross.saveToGIF(circle, gif, 120, 100);
		// The first GIF reader is enough; getNumImages(true) scans the whole stream to count the
		// frames.
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(gif));
		// one frame per turn of 120 degrees
		assertEquals(3, reader.getNumImages(true));
	}

	@Test
	public void aSecondCalcCountsTheGamesOnce() throws Exception {
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:crossweight2");
		Statement st = ds.getConnection().createStatement();
		st.execute("insert into Player(ID,Name) values(1,'古力'),(2,'李昌镐')");
		// 1 beats 2 five times, always as White
		st.execute("insert into Match(ID,BlackPlayerID,WhitePlayerID,Result) values(1,2,1,2),(2,2,1,2),(3,2,1,2),(4,2,1,2),(5,2,1,2)");
		Database.datasource = ds;

		PlayerCrossWeight cross = new PlayerCrossWeight();
		cross.calc(1, 50, 3, 5, 100);
		// A second calc over the same data must not add the games again; counted twice, the weight
		// would come out as 10 rather than 5.
		cross.calc(1, 50, 3, 5, 100);
		// 5:0 in 5 games
		assertEquals(5.0f, cross.getCrossWeight(1, 2), 0.001f);
	}

	@Test
	public void thePlayerStatisticsOfAGameClassCountOnlyItsGames() throws Exception {
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:classstatistics");
		Statement st = ds.getConnection().createStatement();
		st.execute("insert into Nation(ID,Name) values(1,'中国')");
		st.execute("insert into Player(ID,Name,NationID) values(1,'古力',1),(2,'常昊',1)");
		st.execute("insert into GameGeneralInfor(ID,GameClassID) values(1,1),(2,2)");
		// A match reaches its game class through Match.GameID to GameDetailInfor.ID, then
		// GeneralID to GameGeneralInfor.GameClassID: match 1 lands in class 1, matches 2 and 3 in
		// class 2.
		st.execute("insert into GameDetailInfor(ID,GeneralID) values(1,1),(2,2)");
		// one game of class 1 and two of class 2
		st.execute("insert into Match(ID,GameID,BlackPlayerID,WhitePlayerID,Result) values(1,1,1,2,1),(2,2,1,2,1),(3,2,2,1,2)");
		Database.datasource = ds;

		ArrayList<IntegratePlayerStatisticsData> list = MyStatisticsDAO.getIntegratePlayerStatisticsDataList(-1, -1, 0, null, null, 0, 1);
		assertEquals(2, list.size());
		// Both players are listed, but the first entry counts only the single class-1 game, not
		// all three.
		assertEquals(1, list.get(0).getCount());
	}
}

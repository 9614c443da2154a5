/*
 * Builds the nation curve chart from player statistics in an in-memory database and checks its
 * dataset and rendering. The chart's years must run in ascending order even when the rows bring a
 * later year first. A nation with no row for a year has no value there, and the chart renders as a
 * PNG at the size asked for.
 */
package com.brirorio.util.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Statement;
import java.util.Arrays;

import javax.imageio.ImageIO;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

import com.brirorio.database.Database;

public class TopCurveTest {

	@Test
	public void drawsTheNationCurveWithItsYearsInOrder() throws Exception {
		// the site's database as the container gets it: H2 with the shipped schema
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:topcurve");
		Statement st = ds.getConnection().createStatement();
		st.execute("insert into Nation(ID,Name) values(1,'中国'),(2,'韩国')");
		st.execute("insert into Player(ID,Name,NationID,PlayerClass) values(1,'古力',1,1),(2,'李昌镐',2,1)");
		// China has only 2012, so rows ordered by nation bring 2012 first.
		st.execute("insert into PlayerStatistic(ID,STYear,viaNationID,viaPlayerClass,BlackCount,BlackVictoryCount)"
				+ " values(1,2012,2,1,5,3),(2,2011,1,1,4,2),(2,2012,1,1,2,1),(2,2010,1,1,4,4)");
		// TopCurve reads through this static data source, so it is set after the rows and before
		// the chart is built.
		Database.datasource = ds;

		// Years 2010 to 2012 and a 600x400 chart; the two zeros are passed as they are.
		JFreeChart chart = TopCurve.createTopMarkNationCurve(2010, 2012, 0, 0, 600, 400);

		CategoryDataset data = chart.getCategoryPlot().getDataset();
		// Column keys are the year strings in ascending order.
		assertEquals(Arrays.asList("2010", "2011", "2012"), data.getColumnKeys());
		assertEquals(1.8, data.getValue("中国", "2012").doubleValue(), 0.001);
		// China's only player has no 2010 row, so that cell is null, not zero.
		assertEquals(null, data.getValue("中国", "2010"));
		// Korea's player won 4 of 4 with black in 2010, and the value is 4.0.
		assertEquals(4.0, data.getValue("韩国", "2010").doubleValue(), 0.001);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Rendered at 600x400, and the PNG read back must have exactly that size.
		ChartUtilities.writeChartAsPNG(png, chart, 600, 400);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(600, image.getWidth());
		assertEquals(400, image.getHeight());
	}
}

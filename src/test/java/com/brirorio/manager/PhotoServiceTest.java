/*
 * Stores one 19x19 record in an H2 database and checks the images PhotoService draws from it: an
 * animated GIF of the requested width with one more frame than moves, and a still board image as
 * square as its requested size.
 */
package com.brirorio.manager;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import org.junit.Test;

import com.brirorio.database.Database;

public class PhotoServiceTest {

	@Test
	public void drawsAGameRecordAsABoardImageAndAsAnAnimatedGif() throws Exception {
		// the site's database as the container gets it: H2 with the shipped schema
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:photoservice");
		Statement st = ds.getConnection().createStatement();
		// The record is stored as bytes in the Match row with ID 1, the ID both drawing calls use.
		PreparedStatement ps = st.getConnection().prepareStatement("insert into Match(ID,BoardSize,Chessmanual) values(1,19,?)");
		ps.setBytes(1, "(;GM[1]SZ[19];B[pd];W[dd];B[pp];W[dp];B[dq])".getBytes());
		ps.executeUpdate();
		// Set after the insert so PhotoService reads the database holding that row.
		Database.datasource = ds;

		byte[] gif = PhotoService.createChessManualGifPhoto(1, 300, true, 100);

		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif)));
		// the empty board, then one frame per move
		assertEquals(6, reader.getNumImages(true));
		assertEquals(300, reader.read(0).getWidth());
		BufferedImage board = ImageIO.read(new ByteArrayInputStream(PhotoService.createChessManualPhotoBytes(1, 400, true)));
		assertEquals(400, board.getWidth());
		// The still image is square, both sides equal to the size asked for.
		assertEquals(400, board.getHeight());
	}
}

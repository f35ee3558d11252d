/*
 * Fetches pie charts from two servlets on the test server, checks that each answer is a JPEG, and
 * samples pixels. One point lies inside the red slice, two inside the blue slice, and one corner
 * shows the background. Colours are compared with a tolerance because JPEG compression shifts
 * pixel values.
 */
package com.hs.frmwk.web.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.hs.test.TestServer;

public class PieChartServletTest {

	private static BufferedImage get(String path) throws Exception {
		HttpURLConnection conn = TestServer.open(path);
		assertEquals(200, conn.getResponseCode());
		assertEquals("image/jpeg", conn.getContentType());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(TestServer.read(conn)));
		assertTrue("the answer decodes as an image", img != null);
		return img;
	}

	/**
	 * Each channel must be within 39 of the expected value.
	 */
	private static void assertColour(Color expected, int rgb) {
		Color c = new Color(rgb);
		assertTrue("expected " + expected + " but was " + c,
				Math.abs(c.getRed() - expected.getRed()) < 40
				&& Math.abs(c.getGreen() - expected.getGreen()) < 40
				&& Math.abs(c.getBlue() - expected.getBlue()) < 40);
	}

	/** 30 red and 70 blue: the red slice spans 0-108 degrees from three o'clock, counter-clockwise. */
	private static void assertSlices(BufferedImage img) {
		// The centre is half the width and the sample radius a quarter of it. For a 70-pixel image
		// that gives c = 35 and r = 17, so the red point at 54 degrees, half of 108 (30% of 360),
		// is (35 + 9, 35 − 13) = (44, 22). y is subtracted because image rows grow downward.
		int c = img.getWidth() / 2;
		int r = img.getWidth() / 4;
		assertColour(Color.RED, img.getRGB(c + (int) (r * Math.cos(Math.toRadians(54))), c - (int) (r * Math.sin(Math.toRadians(54)))));
		// The points at 180 degrees (18, 35) and at 270 degrees (35, 52) both fall in the blue
		// 108–360 degree range.
		assertColour(Color.BLUE, img.getRGB(c - r, c));
		assertColour(Color.BLUE, img.getRGB(c, c + r));
	}

	@Test
	public void pieChartDrawsSlicesInTheColoursAsked() throws Exception {
		// No size parameter is passed, and the image comes back 70 pixels wide.
		BufferedImage img = get("/DisplayPieChart?item0=30&color0=ff0000&item1=70&color1=0000ff&background=ffff00");
		assertEquals(70, img.getWidth());
		assertSlices(img);
		assertColour(Color.YELLOW, img.getRGB(1, 1));
	}

	@Test
	public void reportPieChartTakesSizeValuesAndBackground() throws Exception {
		// "+" decodes to a space, and the space-separated values are read as size 100, two
		// value/colour pairs and the background colour, as the width and corner checks confirm.
		BufferedImage img = get("/DisplayPieChartForReport?values=100+30+ff0000+70+0000ff+00ff00");
		assertEquals(100, img.getWidth());
		assertSlices(img);
		assertColour(Color.GREEN, img.getRGB(1, 1));
	}
}

/*
 * Checks the image helpers on generated JPEGs: EXIF orientation to degrees, halving large photos
 * on load, and proportional scaling to a 700 pixel long side.
 */
package com.zenronix.allphotoshare.utils;

import static com.zenronix.allphotoshare.activities.ShareFlowTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Test
	public void exifRotationsGiveTheirTurn() throws Exception {
		assertEquals(90, ImageUtils.checkImageOrientation(photo(40, 30, 6).getPath()));
		assertEquals(180, ImageUtils.checkImageOrientation(photo(40, 30, 3).getPath()));
		assertEquals(270, ImageUtils.checkImageOrientation(photo(40, 30, 8).getPath()));
		assertEquals(0, ImageUtils.checkImageOrientation(photo(40, 30, 1).getPath()));
		// An empty file has no EXIF at all and counts as upright.
		assertEquals(0, ImageUtils.checkImageOrientation(File.createTempFile("no-exif", ".jpg").getPath()));
	}

	@Test
	public void photosOver1500PixelsAreHalvedUntilTheyFit() throws Exception {
		Bitmap big = ImageUtils.getBitmapFromMediaStore(photo(1600, 1000, 1).getPath());
		assertEquals(800, big.getWidth());
		assertEquals(500, big.getHeight());
		// A width of 3200 is halved twice, to 1600 and then 800, because 1600 still exceeds 1500;
		// a width of exactly 1500 is left alone.
		assertEquals(800, ImageUtils.getBitmapFromMediaStore(photo(3200, 400, 1).getPath()).getWidth());
		assertEquals(1500, ImageUtils.getBitmapFromMediaStore(photo(1500, 1000, 1).getPath()).getWidth());
		assertNull(ImageUtils.getBitmapFromMediaStore("/no/such/photo.jpg"));
	}

	@Test
	public void scalingKeepsProportionsWithLongSideAt700() {
		Bitmap portrait = ImageUtils.scaleBitmapConstrainProportion(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888));
		// 800x1200 is scaled so that 1200 becomes 700: 800 times 700/1200 is 466.67, cut to 466.
		assertEquals(466, portrait.getWidth());
		assertEquals(700, portrait.getHeight());
		// Small photos are scaled up as well.
		Bitmap square = ImageUtils.scaleBitmapConstrainProportion(Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888));
		assertEquals(700, square.getWidth());
		assertEquals(700, square.getHeight());
	}
}

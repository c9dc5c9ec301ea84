package com.zenronix.allphotoshare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import com.zenronix.allphotoshare.activities.BaseActivity;

import java.io.File;

public class ImageUtils {

	// / EXIF ORIENTATION (maps to reader.getOrientation(image_path))
	//
	public static final int EXIF_ORIENTATION_UNDEFINED = 0;
	/**
	 * These are the EXIF orientation tag values 1 to 8. 0 stands for a missing or unknown tag.
	 */
	public static final int EXIF_ORIENTATION_NORMAL = 1;
	public static final int EXIF_ORIENTATION_FLIP_HORIZONTAL = 2;
	public static final int EXIF_ORIENTATION_ROTATE_180 = 3;
	public static final int EXIF_ORIENTATION_FLIP_VERTICAL = 4;
	public static final int EXIF_ORIENTATION_TRANSPOSE = 5;
	public static final int EXIF_ORIENTATION_ROTATE_90 = 6;
	public static final int EXIF_ORIENTATION_TRANSVERSE = 7;
	public static final int EXIF_ORIENTATION_ROTATE_270 = 8;

	public static final float RESIZED_IMAGE_DIMENSIONS_MAX = 700;
	/**
	 * Compared with Build.VERSION.SDK_INT, so this is an API level, not a release number.
	 */
	public static final int OS_VERSION_MIN = 4;

	/**
	 * Each axis is scaled on its own, so proportions change unless the new size matches them.
	 * 1000x500 to 700x700 gives factors 0.7 and 1.4.
	 */
	public static Bitmap scaleBitmap(Bitmap bmpToScale, int newWidth,
			int newHeight) {
		int width = bmpToScale.getWidth();
		int height = bmpToScale.getHeight();
		Bitmap scaledBmp = null;

		// calculate the scale
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;

		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		scaledBmp = Bitmap.createBitmap(bmpToScale, 0, 0, width, height, matrix,
				true);

		return scaledBmp;
	}

	/**
	 * Scales bitmap so its longer side is RESIZED_IMAGE_DIMENSIONS_MAX,
	 * keeping the proportions
	 */
	public static Bitmap scaleBitmapConstrainProportion(Bitmap bmpToScale) {

		int width = bmpToScale.getWidth();
		int height = bmpToScale.getHeight();
		Bitmap scaledBmp = null;

		float targetWidth = RESIZED_IMAGE_DIMENSIONS_MAX;
		float targetHeight = RESIZED_IMAGE_DIMENSIONS_MAX;
		float scale = 1;

		// The longer side becomes 700 and the shorter one follows the ratio, so 1400x700 gives
		// scale 2 and 700x350. Square images keep 700x700, and smaller images are enlarged too.
		if (width > height) {
			scale = (float) width / height;
			targetHeight = targetWidth / scale;

			if (BaseActivity.isDebug)
				Log.w("Dev: scaleBitmapConstrainProportion: ", "scale: "
						+ scale);

		} else if (width < height) {
			scale = (float) height / width;
			targetWidth = targetHeight / scale;

			if (BaseActivity.isDebug)
				Log.w("Dev: scaleBitmapConstrainProportion: ", "scale: "
						+ scale);
		}

		if (BaseActivity.isDebug)
			Log.w("Dev: scaleBitmapConstrainProportion: ", "width: " + width);

		if (BaseActivity.isDebug)
			Log.w("Dev: scaleBitmapConstrainProportion: ", "height: "
					+ height);

		if (BaseActivity.isDebug)
			Log.w("Dev: scaleBitmapConstrainProportion: ", "targetWidth: "
					+ targetWidth);

		if (BaseActivity.isDebug)
			Log.w("Dev: scaleBitmapConstrainProportion: ", "targetHeight: "
					+ targetHeight);

		// The int casts truncate: 1000x300 gives 210.00002, so 210. No filtering is applied.
		scaledBmp = Bitmap.createScaledBitmap(bmpToScale, (int) targetWidth,
				(int) targetHeight, false);

		return scaledBmp;
	}

	public static Bitmap rotateBitmap(Bitmap bmpToRotate, int degree) {
		int width = bmpToRotate.getWidth();
		int height = bmpToRotate.getHeight();
		Bitmap rotatedBmp = null;

		// createa matrix for the manipulation; rotate the bitmap
		Matrix matrix = new Matrix();
		// For 90 or 270 degrees the result has width and height swapped. Other angles give the
		// enclosing bounding box.
		matrix.postRotate(degree);

		// recreate the new Bitmap
		rotatedBmp = Bitmap.createBitmap(bmpToRotate, 0, 0, width, height,
				matrix, true);

		return rotatedBmp;
	}

	/**
	 * Get and scale bitmap from SD card
	 * 
	 * @param path
	 *            - the full path to the bmp
	 * @return the decoded bitmap, or null if it can not be loaded
	 */
	public static Bitmap getBitmapFromMediaStore(String path) {

		try {

			Bitmap bmp = null;

			final int IMAGE_DIMENSIONS_MAX = 1500;

			if (BaseActivity.isDebug)
				Log.w("Dev: ImageUtils: ", "Path to the Image: " + path);

			if (new File(path).exists()) {

				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				// This first decode returns no bitmap and only fills outWidth and outHeight.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, o);

				o.inJustDecodeBounds = false;
				o.inPurgeable = true;

				o.inSampleSize = 1;
				while (o.outHeight / o.inSampleSize > IMAGE_DIMENSIONS_MAX
						|| o.outWidth / o.inSampleSize > IMAGE_DIMENSIONS_MAX) {
					// Each side is halved until both fit, so 3000x2000 decodes as 1500x1000 and
					// 4000x3000 as 1000x750.
					o.inSampleSize *= 2;
				}

				bmp = BitmapFactory.decodeFile(path, o);

				return bmp;

			} else {
				return null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Calculates the turn (degrees) that the image's EXIF orientation asks for
	 * 
	 * @param path
	 *            - the full path to the image
	 * @return degrees to rotate
	 */
	public static int checkImageOrientation(String path) {

		int rotateToDegree = 0;
		int exifOrientation = -1;

		try {

			// On API level 4 and below EXIF is not read and the result is 0.
			if (Build.VERSION.SDK_INT > OS_VERSION_MIN) {
				ExifReader exifReader = new ExifReader();
				exifOrientation = exifReader.getOrientation(path);
			}

			// -1 means no orientation was read, so the switch is skipped and 0 returned.
			if (exifOrientation >= 0) {

				switch (exifOrientation) {

				case EXIF_ORIENTATION_UNDEFINED:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ", "Undefined");
					break;

				case EXIF_ORIENTATION_NORMAL:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ", "Normal");
					break;

				case EXIF_ORIENTATION_FLIP_HORIZONTAL:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ",
								"Horizontal");
					break;

				case EXIF_ORIENTATION_ROTATE_180:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ",
								"Rotate 180");
					rotateToDegree = 180;
					break;

				case EXIF_ORIENTATION_FLIP_VERTICAL:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ", "Vertical");
					break;

				case EXIF_ORIENTATION_TRANSPOSE:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ", "Transpose");
					break;

				case EXIF_ORIENTATION_ROTATE_90:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ", "Rotate 90");
					// Only the three rotations set a turn. Every other orientation value returns 0.
					rotateToDegree = 90;
					break;

				case EXIF_ORIENTATION_TRANSVERSE:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ",
								"Transverse");
					break;

				case EXIF_ORIENTATION_ROTATE_270:

					if (BaseActivity.isDebug)
						Log.w("Dev: Image Screen Orientation: ",
								"Rotate 270");
					rotateToDegree = 270;
					break;

				default:
					break;
				}
			}
		} catch (Exception ex) {

			if (BaseActivity.isDebug)
				Log.w("Dev: Authentication Activity: ",
						"Can not create or read ExifInterface");

			ex.printStackTrace();
		}

		return rotateToDegree;
	}
}

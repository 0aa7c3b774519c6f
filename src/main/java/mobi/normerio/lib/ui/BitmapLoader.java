/*
 * Builds small PNG preview files for images and videos, and turns content URIs into file paths. An
 * image preview is decoded by decodeScaledBitmap and then stretched to exactly 96 by 96.
 * decodeScaledBitmap reads only the bounds first, then decodes at a power-of-two sample size near
 * 96 pixels. A video preview comes from VideoThumbnails when the SDK check allows it, and
 * otherwise from the bundled video drawable. Each method catches exceptions and reports failure as
 * false or null.
 */
package mobi.normerio.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.ContactsLoader;

/**
 * Covers the deprecated startManagingCursor and Resources.getDrawable(int) calls below.
 */
@SuppressWarnings("deprecation")
public final class BitmapLoader {

  public static boolean saveImagePreview(String sourceFilename,
      String outputPreviewFileName) {

    boolean success = true;

    try {

      final File bitmapFile = new File(sourceFilename);
      Bitmap bitmap = decodeScaledBitmap(bitmapFile);

      int previewSize = 96;
      // The bitmap is stretched without filtering, so the aspect ratio is lost: a 125x75 decode
      // becomes 96x96. If decodeScaledBitmap returned null, this call throws, and the method
      // returns false.
      bitmap = Bitmap.createScaledBitmap(bitmap, previewSize, previewSize,
          false);

      FileOutputStream out = new FileOutputStream(new File(
          outputPreviewFileName));
      // PNG is lossless, so the quality value of 90 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
      out.close();

      String text = "Generated preview bitmap of size ";
      text += (new File(outputPreviewFileName)).length();

    } catch (Exception e) {
      success = false;
      e.printStackTrace();
    }

    return success;
  }

  public static boolean saveVideoPreview(Context context,
      String mediaFileName, String outputPreviewFileName) {

    boolean success = true;
    Bitmap thumbNail = null;

    try {

      // A thumbnail is only tried when ContactsLoader reports an SDK version of 8 or higher, the
      // level where ThumbnailUtils exists. Below that, the default icon is used.
      if (ContactsLoader.getSdkVersion() >= 8) {
        thumbNail = VideoThumbnails.getVideoThumbnail(mediaFileName);
      }

      if (thumbNail == null) {

        // Generate a default icon if we have to

        final Resources res = context.getResources();
        // The cast assumes the video resource is a bitmap drawable. Any other drawable type throws
        // here, and the method returns false.
        BitmapDrawable drawable = (BitmapDrawable) res
            .getDrawable(R.drawable.video);
        thumbNail = drawable.getBitmap();
      }

      FileOutputStream out = new FileOutputStream(new File(
          outputPreviewFileName));
      thumbNail.compress(Bitmap.CompressFormat.PNG, 90, out);
      String msg = "Generated Video preview bitmap of size ";
      msg += (new File(outputPreviewFileName)).length();

      out.close();

    } catch (Exception e) {
      success = false;
    }

    return success;
  }

  /**
   * Obtain the path from the uri
   */
  public static String getFilePathFromUri(Activity ctx, Uri contentUri) {

    String filePath = null;
    try {

      // The result is the data-column path of the first row, or null if the query, the column
      // lookup or the row read throws.
      Cursor cursor = ctx.getContentResolver().query(contentUri,
          new String[] { MediaStore.Images.Media.DATA }, null, null, null);

      int columnIndex = cursor
          .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

      // Ties the cursor's lifecycle to the activity, so it is not closed here.
      ctx.startManagingCursor(cursor);

      // The result of moveToFirst is not checked. On an empty cursor, getString throws and the
      // method returns null.
      cursor.moveToFirst();

      filePath = cursor.getString(columnIndex);

    } catch (Exception e) {
    }

    return filePath;
  }

  /**
   * Obtain the path from the uri
   */
  public static String getFilePathFromUriLegacy(Activity ctx,
      Uri contentUri) {

    String filePath = null;
    try {

      // Same steps as getFilePathFromUri, but it reads the video media data column.
      Cursor cursor = ctx.getContentResolver().query(contentUri,
          new String[] { MediaStore.Video.Media.DATA }, null, null, null);

      int columnIndex = cursor
          .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

      ctx.startManagingCursor(cursor);

      cursor.moveToFirst();

      filePath = cursor.getString(columnIndex);

    } catch (Exception e) {
    }

    return filePath;
  }

  public static Bitmap decodeScaledBitmap(File f) {

    Bitmap bitmap = null;

    try {

      // decode image size
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      // First pass: only the width and height are read into bounds, and no pixels are allocated.
      // The stream is then reopened for the real decode.
      bounds.inJustDecodeBounds = true;
      FileInputStream fis = new FileInputStream(f);

      BitmapFactory.decodeStream(fis, null, bounds);
      fis.close();

      int scale = 1;
      int desiredSize = 96;

      // An image at or under 96 pixels on both sides keeps scale 1.
      if (bounds.outHeight > desiredSize || bounds.outWidth > desiredSize) {

        final int maxWHValue = Math.max(bounds.outHeight, bounds.outWidth);
        // Gives log2(max/96). For a 1000x600 image: log2(1000/96) ≈ 3.38, which rounds to 3, so
        // scale is 8 and the decode is about 125x75. For 150 pixels: log2(1.5625) ≈ 0.64, which
        // rounds to 1, so scale is 2 and the decode is 75.
        final double scaleDbl = Math.log((desiredSize / (double) maxWHValue))
            / Math.log(0.5);

        final double scalePow2 = Math.pow(2, (int) Math.round(scaleDbl));

        scale = (int) scalePow2;
      }

      // decode with inSampleSize
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The sample size is always a power of two, so the decoder uses it exactly.
      options.inSampleSize = scale;
      fis = new FileInputStream(f);
      bitmap = BitmapFactory.decodeStream(fis, null, options);
      fis.close();

    } catch (Exception e) {

      new StringBuilder().append(
          "Exception while decoding bitmap ")
          .append(e);
      e.printStackTrace();
      bitmap = null;
    }

    return bitmap;
  }

}

/*
 * Wraps ThumbnailUtils to make a video's micro thumbnail, returning null instead of throwing.
 */
package mobi.normerio.lib.ui;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public final class VideoThumbnails {

  public static Bitmap getVideoThumbnail(String filePath) {

    Bitmap thumbNail = null;
    try {

      // MICRO_KIND gives a small 96 by 96 image. ThumbnailUtils returns null when no frame can be
      // extracted.
      thumbNail = ThumbnailUtils
          .createVideoThumbnail(
              filePath,
              MediaStore.Images.Thumbnails.MICRO_KIND);

    } catch (Exception e) {
    }

    return thumbNail;
  }

}

/*
 * Scans one file with the media scanner. path and scanner must be set before the connection opens,
 * and the connection is closed once that scan completes.
 */
package mobi.normerio.lib.im;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
  
  String path;
  MediaScannerConnection scanner;
  
  public MediaScanClient() {}
  
  @Override
  public final void onMediaScannerConnected() {
    new StringBuilder("TiKL Media Scanner is Connected...scanning ").append(this.path);
    scanner.scanFile(this.path, null);
  }

  @Override
  public final void onScanCompleted(String path, Uri uri) {
    scanner.disconnect();
  }
  
}

/*
 * Uploads and downloads chat media with HttpURLConnection, streaming each body through one shared
 * copy loop that reports percent progress to a ChatMessageHolder. Both methods open a connection,
 * set the same timeouts, copy the body, then disconnect in a finally block, and turn every
 * exception into false.
 */
package app.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.normerio.app.ptt.client.StoredChatMsg;
import mobi.normerio.lib.im.ChatMessageHolder;

/**
 * Moves chat media over HTTP: an upload is a PUT of the file to the slot's address, a download a
 * GET of the slot's name. Each returns true only when the server answered 2xx and the whole body
 * was copied. Progress goes to the message's row in percent.
 */
public final class FileTransfer {

  /**
   * Limits in milliseconds: 15 s to connect, and 60 s without data on a read.
   */
  private static final int CONNECT_TIMEOUT = 15000;
  private static final int READ_TIMEOUT = 60000;

  /**
   * An address without a scheme gets https when secure is set, http otherwise.
   */
  public static boolean uploadFile(String localPath, String address, boolean secure,
      ChatMessageHolder holder) {
    HttpURLConnection conn = null;
    try {
      File file = new File(localPath);
      if (address.indexOf("://") < 0) {
        address = (secure ? "https://" : "http://") + address;
      }
      conn = (HttpURLConnection) new URL(address).openConnection();
      conn.setConnectTimeout(CONNECT_TIMEOUT);
      conn.setReadTimeout(READ_TIMEOUT);
      conn.setRequestMethod("PUT");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/octet-stream");
      // The body is streamed with a fixed Content-Length equal to the file's size instead of being
      // buffered in memory, so copy must write exactly that many bytes.
      conn.setFixedLengthStreamingMode(file.length());
      InputStream in = new FileInputStream(file);
      OutputStream out = conn.getOutputStream();
      try {
        // The file's length is the progress total; an empty file gives total 0, so no progress is
        // reported.
        copy(in, out, file.length(), holder);
      } finally {
        in.close();
        out.close();
      }
      // The response code is read only after the output is closed, once the whole request body has
      // been sent.
      int code = conn.getResponseCode();
      return code >= 200 && code < 300;
    } catch (Exception e) {
      new StringBuilder("Upload failed ").append(e);
      return false;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  public static boolean downloadFile(StoredChatMsg msg, String url, String destPath) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(CONNECT_TIMEOUT);
      conn.setReadTimeout(READ_TIMEOUT);
      // The status is checked before the body is read, so an error answer returns false without
      // creating the destination file.
      int code = conn.getResponseCode();
      if (code < 200 || code >= 300) {
        return false;
      }
      InputStream in = conn.getInputStream();
      OutputStream out = new FileOutputStream(destPath);
      try {
        // getContentLength is -1 when the server sends no length, and copy treats that as unknown
        // and reports no progress.
        copy(in, out, conn.getContentLength(), new ChatMessageHolder(null, msg));
      } finally {
        in.close();
        out.close();
      }
      return true;
    } catch (Exception e) {
      new StringBuilder("Download failed ").append(e);
      return false;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  private static void copy(InputStream in, OutputStream out, long total, ChatMessageHolder holder)
      throws java.io.IOException {
    byte[] buf = new byte[8192];
    long done = 0;
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
      done += n;
      // done * 100 is computed in long, and integer division truncates: 4096 of 10000 bytes gives
      // 40.
      if (holder != null && total > 0) {
        holder.seekTo((int) (done * 100 / total));
      }
    }
  }
}

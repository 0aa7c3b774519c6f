/*
 * Builds paths under a TiklMedia folder on external storage, with one subfolder per
 * destinationPath. createFilePath names a file after the current time in milliseconds and
 * getTmfPath adds ".tmf" to it; each returns null when storage is judged unavailable.
 */
package mobi.normerio.lib.im;

import android.os.Environment;

import java.io.File;

public final class MediaFiles {

	/**
	 * Storage counts as available only if its root lists at least one entry; a null listing or an
	 * empty root gives false.
	 */
	private static boolean isExternalStorageAvailable() {
		boolean isAvailable = false;
		try {
			File f = Environment.getExternalStorageDirectory();
			String path = f.getPath();
			File root = new File(path);
			try {
				File[] files = root.listFiles();
				if(files.length != 0){
					isAvailable = true;	
				}
			} catch (NullPointerException npe) {
			}	
		} catch (Exception e) {
		}
		return isAvailable;
	}

	public static String getTmfPath(String destinationPath) {
		String base = createFilePath(destinationPath);
		if (base == null) {
			return null;
		}
		return base + ".tmf";
	}

	/**
	 * Creates the folder if needed and returns its absolute path, or null when storage is
	 * unavailable or an exception occurs.
	 */
	public static String getMediaDir(String destinationPath) {
		try {
			if (isExternalStorageAvailable()) {
				File f = Environment.getExternalStorageDirectory();
				String path = f.getPath();
				String subPath = "TiklMedia/" + destinationPath;
				File file = new File(path, subPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String createFilePath(String destinationPath) {
		String dir = getMediaDir(destinationPath);
		if (dir == null) {
			return null;
		}
		return dir + "/" + System.currentTimeMillis();
	}

	public static String getFileExtension(String file) {
		if (file == null) {
			throw new IllegalArgumentException("file name == null");
		}

		// Text after the last dot, if that dot is neither the first nor the last character:
		// "a.jpg" gives "jpg", while ".hidden" and "a." give "".
		int mark = file.lastIndexOf('.');
		return ((mark > 0) && (mark < (file.length() - 1))) ? file
				.substring(mark + 1) : "";
	}
}

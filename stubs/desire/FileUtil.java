// Working replacement of the outside helper library "desire" (desire.FileUtil): only the members
// the app calls. hasExists, deleteDependon and getDirSize take a null file as "nothing there".
package desire;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtil {
	public static boolean hasExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean hasExists(File file) {
		return file != null && file.exists();
	}

	public static void makesureParentExist(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	public static void makesureFileExist(File file) throws IOException {
		makesureParentExist(file);
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	/** Deletes a file, or a directory with all it holds. */
	public static void deleteDependon(File file) {
		if (file == null) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDependon(child);
			}
		}
		file.delete();
	}

	/** Copies everything from in to out, then closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** Bytes in a file or a directory tree; 0 when it doesn't exist. */
	public static long getDirSize(File dir) {
		if (dir == null) {
			return 0;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return dir.length();
		}
		long size = 0;
		for (File child : children) {
			size += getDirSize(child);
		}
		return size;
	}

	/** "512KB", "1.2MB", "2.0GB". */
	public static String formatFileSize(long size) {
		if (size < 1024L * 1024) {
			return size / 1024 + "KB";
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
	}
}

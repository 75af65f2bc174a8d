package net.daldelia.t.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's cache directory (under the external files dir, or the internal one without external
 * storage) and the paths of the files cached in it. A file fetched from a URL is named by the
 * URL's MD5.
 */
public class AppDirHelper {
	private static AppDirHelper instance;

	private Context context;
	private File appDir;

	private AppDirHelper(Context context) {
		this.context = context;
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		appDir = new File(base, "cache");
	}

	/** One helper per application (a new application, as in a new test, gets a new one). */
	public static synchronized AppDirHelper getNetInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AppDirHelper(app);
		}
		return instance;
	}

	public File getAppDir() {
		return appDir;
	}

	public String getOriginalImagePath(String url) {
		return new File(new File(appDir, "original"), md5(url)).getAbsolutePath();
	}

	public String getMBlogImagePath(String url) {
		return new File(new File(appDir, "image"), md5(url)).getAbsolutePath();
	}

	public String getWeiqunAuthorPath(String qid) {
		return new File(new File(appDir, "qun"), qid).getAbsolutePath();
	}

	public String getAuthorPath(String uid, int size) {
		return new File(new File(appDir, "author"), uid + "_" + size).getAbsolutePath();
	}

	public File getTmpDir() {
		return dir(new File(appDir, "tmp"));
	}

	/** Where the user's saved pictures go: outside the cache, so clearing it keeps them. */
	public File getSaveDir() {
		return dir(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "daldelia"));
	}

	private static File dir(File dir) {
		dir.mkdirs();
		return dir;
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

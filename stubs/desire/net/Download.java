// Working replacement of the outside helper library "desire" (desire.net.Download): fetches a URL
// into a file with an HTTP GET, blocking the calling thread.
package desire.net;

import desire.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download {
	private String url;
	private String savePath;

	public Download(String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
	}

	/**
	 * Returns true once the file is at savePath. The body goes to a ".part" file first, so a
	 * failed download leaves an earlier file at savePath as it was.
	 */
	public boolean start() {
		File dest = new File(savePath);
		File part = new File(savePath + ".part");
		HttpURLConnection conn = null;
		try {
			FileUtil.makesureParentExist(dest);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileUtil.copy(conn.getInputStream(), new FileOutputStream(part));
			return part.renameTo(dest);
		} catch (IOException e) {
			part.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

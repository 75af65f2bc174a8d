package net.daldelia.t.data.param;

/** An image to fetch from sourceUrl into destPath, kept for cacheSeconds (0: for ever). */
public class ImageDownloadParam {
	public String sourceUrl;
	public String destPath;
	public String id;
	public long cacheSeconds;

	public ImageDownloadParam(String url, String destPath, String id) {
		this(url, destPath, id, 0);
	}

	public ImageDownloadParam(String url, String destPath, String id, long cacheSeconds) {
		this.sourceUrl = url;
		this.destPath = destPath;
		this.id = id;
		this.cacheSeconds = cacheSeconds;
	}
}

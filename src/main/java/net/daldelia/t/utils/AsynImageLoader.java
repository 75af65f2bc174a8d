package net.daldelia.t.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import desire.net.Download;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.daldelia.t.data.param.ImageDownloadParam;

/**
 * Sets images from the network on ImageViews. The file goes to the param's destPath on a
 * background thread (a file younger than cacheSeconds is used again; 0 keeps it for ever), is
 * decoded there and set on the view through a Runnable posted to the handler. The loader posts
 * nothing but Runnables to it (the image viewer's handler takes its own Messages).
 */
public class AsynImageLoader {
	/** Decoded images by file path, shared by all loaders. */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String path, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/** The URL each view was last asked to show, so a recycled row keeps only its newest image. */
	private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Handler handler;
	private boolean fileCache = true;
	private int maxWidth;
	private int maxHeight;

	public AsynImageLoader(Handler handler) {
		this.handler = handler;
	}

	/** false: always download again, even when a fresh file is there. */
	public void setFileCache(boolean fileCache) {
		this.fileCache = fileCache;
	}

	/** Decodes big images halved as long as both sides stay at least this size (full-screen images). */
	void setMaxSize(int width, int height) {
		maxWidth = width;
		maxHeight = height;
	}

	public void releaseBitmapCache() {
		memoryCache.evictAll();
	}

	/**
	 * Shows the image of param.sourceUrl on imageView: at once when it is in memory, otherwise
	 * defaultBitmap first (a null default leaves the view as it is) and the image when it comes.
	 */
	public void loadBitmap(final ImageDownloadParam param, final ImageView imageView, Bitmap defaultBitmap) {
		wanted.put(imageView, param.sourceUrl);
		Bitmap cached = param.sourceUrl == null ? null : memoryCache.get(param.destPath);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultBitmap != null) {
			imageView.setImageBitmap(defaultBitmap);
		}
		if (param.sourceUrl == null) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(param);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(param.destPath, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (param.sourceUrl.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Called on the loading thread: 0 when a download starts, 100 when the image is ready or failed. */
	protected void onProgress(int percent) {
	}

	private Bitmap fetch(ImageDownloadParam param) {
		File file = new File(param.destPath);
		boolean fresh = fileCache && file.exists() && (param.cacheSeconds <= 0
				|| System.currentTimeMillis() - file.lastModified() < param.cacheSeconds * 1000);
		if (!fresh) {
			onProgress(0);
			new Download(param.sourceUrl, param.destPath).start();
		}
		Bitmap bitmap = file.exists() ? decode(file.getAbsolutePath()) : null;
		onProgress(100);
		return bitmap;
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxWidth > 0 && maxHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}

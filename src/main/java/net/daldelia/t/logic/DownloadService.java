package net.daldelia.t.logic;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import desire.net.Download;

import java.io.File;

import net.daldelia.t.R;
import net.daldelia.t.utils.AppDirHelper;
import net.daldelia.t.utils.Utils;

/**
 * Downloads a new version of the app from "download_url" into the save dir on a worker thread,
 * then tells the user where the file is (or that it failed).
 */
public class DownloadService extends Service {
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		super.onStart(intent, startId);
		final String url = intent.getStringExtra("download_url");
		// The file keeps the name the URL ends with, e.g. ".../t.apk" -> <save dir>/t.apk.
		final String savePath = new File(AppDirHelper.getNetInstance(this).getSaveDir(),
				Uri.parse(url).getLastPathSegment()).getAbsolutePath();
		new Thread() {
			@Override
			public void run() {
				final boolean ok = new Download(url, savePath).start();
				handler.post(new Runnable() {
					@Override
					public void run() {
						String tips = ok ? getString(R.string.tips_download_success, savePath)
								: getString(R.string.tips_download_fail);
						Utils.showToast(DownloadService.this, tips, Toast.LENGTH_LONG);
						stopSelf(startId);
					}
				});
			}
		}.start();
	}
}

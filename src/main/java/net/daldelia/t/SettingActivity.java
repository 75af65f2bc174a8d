/*
 * Settings screen built from the setting preference XML, with a clear cache entry whose summary
 * shows the size of the app directory. Tapping that entry sets the summary to 0KB and starts a
 * background task that clears the cache. A non-cancelable progress dialog stays up from the start
 * of the task to its end. A flag allows only one clearing task at a time.
 */
package net.daldelia.t;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import desire.FileUtil;

import net.daldelia.t.cache.Cache;
import net.daldelia.t.utils.AppDirHelper;

/**
 * 设置页
 * 
 */
public class SettingActivity extends PreferenceActivity {
	Preference cachePreference;
	String cacheSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);

		cacheSize = "0KB";
		long size = FileUtil.getDirSize(
				AppDirHelper.getNetInstance(this).getAppDir());
		// A size of zero or less keeps the "0KB" text instead of a formatted value.
		if (size > 0) {
			cacheSize = FileUtil.formatFileSize(size);
		}

		cachePreference = findPreference("clear_cache");
		cachePreference.setSummary(cacheSize);
	}

	public void clearCache() {
		// Taps while a task is running are ignored; endClearCache sets the flag back.
		if (m_taskClearCacheFree) {
			m_taskClearCacheFree = false;
			clearCacheTask = new ClearCacheTask(SettingActivity.this);
			clearCacheTask.execute();
		}
	}

	private ClearCacheTask clearCacheTask;

	// Clear cache task class.
	class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
		public Context context;

		public ClearCacheTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			startClearCache();
		}

		/**
		 * A normal finish and a cancellation both close the dialog and free the flag, so a later
		 * tap can clear again.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			endClearCache();
		}

		@Override
		protected void onCancelled() {
			endClearCache();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Cache.getInstance(context).clear();
			return true;
		}
	}

	private ProgressDialog m_dlgProgress;
	private boolean m_taskClearCacheFree = true;

	private void showProgressDialog(int msgId) {
		m_dlgProgress = ProgressDialog.show(SettingActivity.this, null,
				getString(msgId));
		m_dlgProgress.setCancelable(false);
	}

	private void closeProgressDialog() {
		m_dlgProgress.dismiss();
	}

	private void startClearCache() {
		showProgressDialog(R.string.tips_clear_cache);
	}

	private void endClearCache() {
		closeProgressDialog();
		m_taskClearCacheFree = true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference.getKey().equals("clear_cache")) {
			cachePreference.setSummary("0KB");
			clearCache();
		}
		// Returning false leaves the click to the default preference handling.
		return false;
	}
}

package net.daldelia.t.cache;

import android.content.Context;

import desire.FileUtil;

import java.io.File;

import net.daldelia.t.utils.AppDirHelper;

/** The files the app caches (AppDirHelper's app dir). */
public class Cache {
	private Context context;

	private Cache(Context context) {
		this.context = context;
	}

	public static Cache getInstance(Context context) {
		return new Cache(context.getApplicationContext());
	}

	/** Deletes everything in the app dir. Call it off the UI thread. */
	public void clear() {
		File[] files = AppDirHelper.getNetInstance(context).getAppDir().listFiles();
		if (files != null) {
			for (File f : files) {
				FileUtil.deleteDependon(f);
			}
		}
	}
}

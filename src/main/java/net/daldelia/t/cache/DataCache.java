package net.daldelia.t.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.daldelia.t.models.Account;
import net.daldelia.t.utils.AccountUtils;

/**
 * Lists kept between runs, by key, as serialized files in the internal files dir, one folder per
 * signed-in account (lists like "my_friend" belong to the account).
 */
public class DataCache {
	private Context context;

	private DataCache(Context context) {
		this.context = context;
	}

	public static DataCache getInstance(Context context) {
		return new DataCache(context.getApplicationContext());
	}

	/**
	 * Writes value (Serializable, or null) under key. isBackup is the callers' mark for a save
	 * after a refresh; it is written the same way.
	 */
	public void save(String key, Object value, boolean isBackup) {
		File file = file(key);
		synchronized (DataCache.class) {
			file.getParentFile().mkdirs();
			File part = new File(file.getPath() + ".part");
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(part));
				try {
					out.writeObject(value);
				} finally {
					out.close();
				}
				part.renameTo(file);
			} catch (IOException e) {
				part.delete();
			}
		}
	}

	/** The value saved under key, or null when there is none (or it can't be read). */
	public Object load(String key) {
		File file = file(key);
		synchronized (DataCache.class) {
			if (!file.exists()) {
				return null;
			}
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return in.readObject();
				} finally {
					in.close();
				}
			} catch (IOException | ClassNotFoundException e) {
				return null;
			}
		}
	}

	private File file(String key) {
		Account account = AccountUtils.get(context);
		String owner = account == null ? "none" : account.uid;
		return new File(new File(new File(context.getFilesDir(), "datacache"), owner), key);
	}
}

/*
 * Keeps accounts in an SQLite table keyed by uid, where status 1 marks the current one. Each
 * method opens its own database through Helper and closes it before it returns. setCurrent first
 * sets every row's status to 0 and then inserts or replaces the given account with status 1. In
 * the methods shown, at most one row is therefore current.
 */
package net.daldelia.t.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.models.Account;

/** The stored accounts, in SQLite. The constructor only keeps the context. */
public class AccountLogic {
	private Context context;

	public AccountLogic(Context context) {
		this.context = context;
	}

	public List<Account> getList() {
		return query(null);
	}

	/** The account with status 1, or null. */
	public Account getCurrent() {
		List<Account> list = query("status = ?", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** Stores the account (or updates it) as the only one with status 1. */
	public void setCurrent(Account account) {
		// This must run before the insert: it sets every row to 0, so the row written below is the
		// only one with status 1.
		clearCurrent();
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		account.status = 1;
		ContentValues values = new ContentValues();
		values.put("uid", account.uid);
		values.put("nick", account.nick);
		values.put("face", account.face);
		values.put("token", account.token);
		values.put("status", 1);
		// With CONFLICT_REPLACE, a second insert for an existing uid replaces that row instead of
		// failing, so signing in again updates nick, face and token.
		db.insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/** Leaves no account current. */
	public void clearCurrent() {
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		ContentValues clear = new ContentValues();
		clear.put("status", 0);
		db.update("account", clear, null, null);
		db.close();
	}

	public void delete(String uid) {
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		db.delete("account", "uid = ?", new String[] { uid });
		db.close();
	}

	private List<Account> query(String where, String... args) {
		List<Account> list = new ArrayList<Account>();
		SQLiteDatabase db = new Helper(context).getReadableDatabase();
		// Rows come back in rowid order. A null where returns every row, which is how getList
		// works.
		Cursor c = db.query("account", new String[] { "uid", "nick", "face", "token", "status" }, where, args, null, null, "rowid");
		while (c.moveToNext()) {
			Account a = new Account();
			a.uid = c.getString(0);
			a.nick = c.getString(1);
			a.face = c.getString(2);
			a.token = c.getString(3);
			a.status = c.getInt(4);
			list.add(a);
		}
		c.close();
		db.close();
		return list;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// The database is at version 1. Raising this number calls onUpgrade, which leaves the
			// table unchanged.
			super(context, "accounts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE account (uid TEXT PRIMARY KEY, nick TEXT, face TEXT, token TEXT, status INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

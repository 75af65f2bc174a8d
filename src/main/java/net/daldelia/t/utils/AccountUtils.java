package net.daldelia.t.utils;

import android.content.Context;

import net.daldelia.t.logic.AccountLogic;
import net.daldelia.t.models.Account;

/** The current account; Constants.IS_LOGIN follows it. */
public class AccountUtils {
	public static Account account;

	/** The current account, read from the stored ones when not yet known; null when none. */
	public static Account get(Context context) {
		if (account == null) {
			set(new AccountLogic(context).getCurrent());
		}
		return account;
	}

	public static void set(Account a) {
		account = a;
		Constants.IS_LOGIN = a != null;
	}
}

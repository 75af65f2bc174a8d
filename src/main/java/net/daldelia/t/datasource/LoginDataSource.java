package net.daldelia.t.datasource;

import net.daldelia.t.models.Account;

/** The answer of one server call: the server's status code and the signed-in account. */
public class LoginDataSource {
	public int code;
	public Account account;
}

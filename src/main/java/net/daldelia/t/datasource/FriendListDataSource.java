package net.daldelia.t.datasource;

import net.daldelia.t.models.FriendList;

/** The answer of one server call: the server's status code and one page of users. */
public class FriendListDataSource {
	public int code;
	public FriendList friendList = new FriendList();
}

/*
 * One page of users, with the current page, the next page and the total count.
 */
package net.daldelia.t.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Friend> listFriend = new ArrayList<Friend>();
	public int page;
	public int page_next;
	public int iTotalNum;
}

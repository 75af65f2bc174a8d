package net.daldelia.t.models;

import java.io.Serializable;

/** A user in a list; two friends are the same user when their uids are equal. */
public class Friend implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid;
	public String nick;
	public String face;
	public String vip_pic;

	@Override
	public boolean equals(Object o) {
		return o instanceof Friend && uid != null && uid.equals(((Friend) o).uid);
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}
}

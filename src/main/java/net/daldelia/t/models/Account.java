package net.daldelia.t.models;

import java.io.Serializable;

/** A stored account; status 1 marks the current one. */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid;
	public String nick;
	public String face;
	public String token;
	public int status;
}

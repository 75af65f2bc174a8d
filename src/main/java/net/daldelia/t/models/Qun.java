package net.daldelia.t.models;

import java.io.Serializable;

/** A group; closed is "0" for an open group. */
public class Qun implements Serializable {
	private static final long serialVersionUID = 1L;

	public String qid;
	public String icon;
	public String name;
	public int thread_num;
	public int member_num;
	public String closed = "0";
}

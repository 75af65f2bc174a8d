/*
 * A serializable record of one post's fields. root_topic nests another MBlog, so serializing a
 * post also serializes that one. image_list starts as an empty list rather than null.
 */
package net.daldelia.t.models;

import java.io.Serializable;
import java.util.ArrayList;

/** One post, a forward or a comment as the server sends it. */
public class MBlog implements Serializable {
	private static final long serialVersionUID = 1L;

	public String tid;
	public String uid;
	public String nick;
	public String face;
	public String vip_pic;
	public String raw_content;
	public String addtime;
	public String from_string;
	public String roottid;
	public String parent_id;
	public String tousername;
	public int longtextid;
	public int replys;
	public int forwards;
	public int digcounts;
	public boolean isDiged;
	public ArrayList<String> image_list = new ArrayList<String>();
	public MBlog root_topic;
	public String ch_id;
	public String ch_name;
	public String ch_purview;
	public long rec_time;
	public String title;
}

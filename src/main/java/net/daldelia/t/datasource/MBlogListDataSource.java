package net.daldelia.t.datasource;

import net.daldelia.t.models.MBlogList;

/** The answer of one server call: the server's status code and one page of posts. */
public class MBlogListDataSource {
	public int code;
	public MBlogList mblogs = new MBlogList();
}

package net.daldelia.t.datasource;

import net.daldelia.t.models.MBlog;

/** The answer of one server call: the server's status code and the post. */
public class MBlogDetailDataSource {
	public int code;
	public MBlog mblogDetail;
}

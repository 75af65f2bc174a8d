package net.daldelia.t.data.param;

import java.io.Serializable;

import net.daldelia.t.models.MBlog;

/** The post a detail screen shows, and the post it forwards (may be null). */
public class MBlogDetailParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public MBlog mblog;
	public MBlog rootMBlog;

	public MBlogDetailParam(MBlog mblog, MBlog rootMBlog) {
		this.mblog = mblog;
		this.rootMBlog = rootMBlog;
	}
}

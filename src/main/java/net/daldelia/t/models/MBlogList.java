package net.daldelia.t.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One page of posts; listParentMBlog holds the posts that comments answer, by tid. */
public class MBlogList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<MBlog> listMBlog = new ArrayList<MBlog>();
	public Map<String, MBlog> listParentMBlog;
	public int page;
	public int page_next;
	public int iTotalNum;
}

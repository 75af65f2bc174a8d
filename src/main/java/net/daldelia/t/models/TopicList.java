/*
 * One page of topics with page, page_next and a total count. The list starts empty.
 */
package net.daldelia.t.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Topic> topics = new ArrayList<Topic>();
	public int page;
	public int page_next;
	public int iTotalNum;
}

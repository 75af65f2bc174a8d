package net.daldelia.t.datasource;

import net.daldelia.t.models.TopicList;

/** The answer of one server call: the server's status code and the topics. */
public class HotTopicDataSource {
	public int code;
	public TopicList list = new TopicList();
}

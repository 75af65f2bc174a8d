package net.daldelia.t.datasource;

/** The answer of one server call: the server's status code and the unread counts. */
public class NoticeDataSource {
	public int code;
	public int new_topic;
	public int at_new;
	public int comment_new;
	public int newpm;
}

package net.daldelia.t.data.param;

/** Unread counts from the last poll. */
public class NoticeNumber {
	public static int new_topic;
	public static int at_new;
	public static int comment_new;
	public static int newpm;
	public static boolean isInitMessageGroup = false;
}

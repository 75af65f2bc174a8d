/*
 * Two enums name the kinds of post lists and user lists. Callers pass a value, as the home tab
 * does with MBlogListTypeHome in an intent extra.
 */
package net.daldelia.t.utils;

/** The kinds of lists the server gives. */
public class ApiUtils {
	public enum MBlogListType {
		MBlogListTypeHome, MBlogListTypeAtMy, MBlogListTypeComment, MBlogListTypeSearch,
		MBlogListTypeTop, MBlogListTypeUser, MBlogListTypeTopic, MBlogListTypeChannel,
		MBlogListTypeQun, MBlogListTypePm, MBlogListTypeMBlogComment
	}

	public enum FriendListType {
		FriendListTypeFollow, FriendListTypeSearch, FriendListTypeMostAttention,
		FriendListTypeHallOfFame, FriendListTypeUsuallyAtMy, FriendListTypeInterested
	}
}

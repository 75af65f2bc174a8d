/*
 * Pairs a context with the id of the post that a comment answers.
 */
package net.daldelia.t.data.param;

import android.content.Context;

/** The post a comment answers. */
public class CommentParam {
	public Context context;
	public String totid;

	public CommentParam(Context context, String totid) {
		this.context = context;
		this.totid = totid;
	}
}

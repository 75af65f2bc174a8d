package net.daldelia.t.data.param;

import android.content.Context;

/**
 * What to publish: a new post, a forward (forwardTid, bothCheck also comments) or a comment
 * (totid, bothCheck also forwards). item and item_id name a channel or a group.
 */
public class MBlogParam {
	public static final String NEW = "new";
	public static final String FORWARD = "forward";
	public static final String COMMENT = "comment";

	public Context context;
	public String action;
	public String content;
	public String image_path;
	public String totid;
	public String forwardTid;
	public boolean bothCheck;
	public String type;
	public String item;
	public String item_id;

	public MBlogParam(Context context, String content, boolean bothCheck, String totid) {
		this(context, content, null);
		this.action = COMMENT;
		this.bothCheck = bothCheck;
		this.totid = totid;
	}

	public MBlogParam(Context context, String content, String forwardTid, boolean bothCheck) {
		this(context, content, null);
		this.action = FORWARD;
		this.forwardTid = forwardTid;
		this.bothCheck = bothCheck;
	}

	public MBlogParam(Context context, String content, String imagePath) {
		this.context = context;
		this.action = NEW;
		this.content = content;
		this.image_path = imagePath;
	}
}

package net.daldelia.t;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.daldelia.t.data.param.NoticeNumber;
import net.daldelia.t.utils.ApiUtils;

/** The messages tab: @ me, comments and private messages. */
public class MessageGroupActivity extends ActivityGroup implements View.OnClickListener {
	static Button btnTitleAt;
	static Button btnTitleComment;
	static Button btnTitleMessage;

	private LinearLayout llContainer;
	/** The button of the list shown. */
	private View shown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_group_activity);
		btnTitleAt = (Button) findViewById(R.id.btn_titleAt);
		btnTitleComment = (Button) findViewById(R.id.btn_titleComment);
		btnTitleMessage = (Button) findViewById(R.id.btn_titleMessage);
		btnTitleAt.setOnClickListener(this);
		btnTitleComment.setOnClickListener(this);
		btnTitleMessage.setOnClickListener(this);
		llContainer = (LinearLayout) findViewById(R.id.ll_messageContainer);
		NoticeNumber.isInitMessageGroup = true;

		pick(getIntent().getIntExtra("net.daldelia.t.CENTER_NOTICE", 300));
	}

	/** Opens the list a notice names: 301 comments, 302 messages, else @ me. */
	static void pick(int centerNotice) {
		(centerNotice == 301 ? btnTitleComment : centerNotice == 302 ? btnTitleMessage : btnTitleAt).performClick();
	}

	/** Shows the chosen list, clears its count and tells MainTabActivity to release it. */
	@Override
	public void onClick(View v) {
		shown = v;
		Intent intent;
		String dowhat;
		if (v == btnTitleAt) {
			intent = new Intent(this, AtMyMBlogListActivity.class);
			NoticeNumber.at_new = 0;
			dowhat = "release_atmy_number";
		} else if (v == btnTitleComment) {
			intent = new Intent(this, MBlogListActivity.class);
			intent.putExtra(MBlogListActivity.EXTRA_LIST_TYPE, ApiUtils.MBlogListType.MBlogListTypeComment);
			NoticeNumber.comment_new = 0;
			dowhat = "release_commentmy_number";
		} else {
			intent = new Intent(this, FriendListActivity.class);
			intent.putExtra("net.daldelia.t.action.FRIEND_TYPE", 1);
			NoticeNumber.newpm = 0;
			dowhat = "release_pm_number";
		}
		// Made anew each time, so the list is loaded again and the server's count is cleared too.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		llContainer.removeAllViews();
		llContainer.addView(getLocalActivityManager().startActivity(dowhat, intent).getDecorView());
		sendBroadcast(new Intent("net.daldelia.t.action.NOTICE").putExtra("dowhat", dowhat));
	}

	/** After another account signed in (LOGIN), the list shown is made anew for it. */
	@Override
	protected void onResume() {
		super.onResume();
		if (MainTabActivity.RELOAD_MESSAGE_GROUP) {
			MainTabActivity.RELOAD_MESSAGE_GROUP = false;
			MainTabActivity.RELOAD_COMMENT_MY_MBLOG_LIST = false;
			MainTabActivity.RELOAD_PM = false;
			onClick(shown);
		}
	}

	/** FriendListActivity finishes itself when a friend is tapped; the tab stays open. */
	@Override
	public void finishFromChild(Activity child) {
		if (!(child instanceof FriendListActivity)) {
			super.finishFromChild(child);
		}
	}
}

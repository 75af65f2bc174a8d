package net.daldelia.t;

import android.content.Intent;

/**
 * Opens the topic picker (HotTopicListActivity type 0); EditorActivity appends the "#name#" it
 * returns with result code TOPIC_OK.
 */
final class TopicHelper {

	private EditorActivity activity;

	public TopicHelper(EditorActivity activity) {
		this.activity = activity;
	}

	public void insertTopicTips() {
		Intent intent = new Intent(activity, HotTopicListActivity.class);
		intent.putExtra("net.daldelia.t.action.TOPIC_TYPE", 0);
		activity.startActivityForResult(intent, 0);
	}
}

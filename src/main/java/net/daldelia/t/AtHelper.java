package net.daldelia.t;

import android.content.Intent;
import android.view.View;

import net.daldelia.t.view.EditBlogView;

final class AtHelper implements View.OnLongClickListener {

	private EditorActivity activity;
	
	private String strDefaultAt = "";

	public AtHelper(EditorActivity activity) {
		super();
		this.activity = activity;
		this.strDefaultAt = this.activity.getString(R.string.input_text_at);
	}

	/**
	 * Replaces the selection with the default @ prompt and a space. It then selects the prompt
	 * minus its first character, so typing overwrites only that part. For a prompt of length 5
	 * inserted at 10, the selection is 11 to 15.
	 */
	public void insertAtTips() {
		EditBlogView editText = activity.m_etMb;
		int startCursor = editText.getSelectionStart();
		int endCursor = editText.getSelectionEnd();
		editText.getText().replace(startCursor, endCursor, strDefaultAt + ' ');
		editText.setSelection(startCursor + 1, startCursor
				+ strDefaultAt.length());
	}

	/**
	 * A long press on the @ button opens the friend picker (FriendListActivity type 0). Its
	 * "@a @b " comes back to EditorActivity with result code AT_FRIEND_OK.
	 */
	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent(activity, FriendListActivity.class);
		intent.putExtra("net.daldelia.t.action.FRIEND_TYPE", 0);
		activity.startActivityForResult(intent, 0);
		return true;
	}
}

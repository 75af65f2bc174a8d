package net.daldelia.t;

import net.daldelia.t.view.EditBlogView;

final class AtHelper {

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
		EditBlogView etIndex = activity.m_etMb;
		int startCursor = etIndex.getSelectionStart();
		int endCursor = etIndex.getSelectionEnd();
		etIndex.getText().replace(startCursor, endCursor, strDefaultAt + ' ');
		etIndex.setSelection(startCursor + 1, startCursor
				+ strDefaultAt.length());
	}
}

package net.daldelia.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** The editor's text box; it tells a listener when the Enter key is pressed. */
public class EditBlogView extends EditText {

	public interface OnEnterListener {
		void onEnterKey();
	}

	private OnEnterListener onEnterListener;

	public EditBlogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEnterListener(OnEnterListener listener) {
		onEnterListener = listener;
	}

	/** Enter still goes on to the text (a new line) after the listener has run. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && onEnterListener != null) {
			onEnterListener.onEnterKey();
		}
		return super.onKeyDown(keyCode, event);
	}
}

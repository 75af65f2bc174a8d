package net.daldelia.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import net.daldelia.t.R;

/** The face panel of the editor: a grid of face names; a tap hands the name to the FaceAdapter. */
public class FaceView extends GridView {

	/** Receives the tapped face: its index in the grid and its name. */
	public interface FaceAdapter {
		void doAction(int position, String faceName);
	}

	private static final String[] FACES = { "微笑", "大笑", "哭", "怒", "害羞",
			"惊讶", "可爱", "酷", "睡", "汗", "晕", "再见" };

	private FaceAdapter faceAdapter;

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(6);
		setBackgroundColor(0xFFEEEEEE);
		setAdapter(new ArrayAdapter<String>(context, R.layout.view_face_item, FACES));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				faceAdapter.doAction(position, FACES[position]);
			}
		});
	}

	public void setFaceAdapter(FaceAdapter adapter) {
		faceAdapter = adapter;
	}
}

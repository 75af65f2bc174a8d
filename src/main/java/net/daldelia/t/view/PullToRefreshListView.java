package net.daldelia.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.daldelia.t.R;

/**
 * A list that refreshes when pulled down from its top. A header line says "release to refresh"
 * during the pull and "refreshing" until onRefreshComplete; otherwise it is hidden.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** How far, in dp, the list must be pulled past its top. */
	private static final int PULL_DP = 60;

	private OnRefreshListener onRefreshListener;
	private TextView tvHeader;
	private boolean refreshing;
	private boolean pulled;
	/** Where the pull started: the touch position once the list is at its top, -1 before. */
	private float startY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(
				R.layout.view_pull_to_refresh_header, this, false);
		tvHeader = (TextView) header.findViewById(R.id.tv_pull_header);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Item positions are given without the header row, so they index the adapter's data. */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	/** Shows the refreshing header; the caller starts the load. */
	public void setRefreshing() {
		refreshing = true;
		tvHeader.setText(R.string.pull_refreshing);
		tvHeader.setVisibility(View.VISIBLE);
	}

	public void onRefreshComplete() {
		refreshing = false;
		tvHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing) {
				break;
			}
			if (startY < 0 && isAtTop()) {
				startY = ev.getY();
			}
			boolean far = startY >= 0
					&& ev.getY() - startY > PULL_DP * getResources().getDisplayMetrics().density;
			if (far != pulled) {
				pulled = far;
				tvHeader.setText(R.string.pull_release_to_refresh);
				tvHeader.setVisibility(far ? View.VISIBLE : View.GONE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulled) {
				pulled = false;
				setRefreshing();
				onRefreshListener.onRefresh();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}

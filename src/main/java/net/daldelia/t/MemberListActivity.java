/*
 * Loads the first page of users of memberListType and shows them through MemberAdapter, which
 * reads the friends field on every call. A subclass has to set memberListType before
 * super.onCreate, because onCreate starts the load. A successful load replaces friends and
 * notifies the adapter; a tap opens the user at that position. No other page is ever requested.
 */
package net.daldelia.t;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.FriendListDataSource;
import net.daldelia.t.models.Friend;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** A list of users of one FriendListType; a tap shows that user's posts. */
public class MemberListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * This is package-private so that subclasses such as FriendTabActivity can set it; it stays
	 * null unless one does.
	 */
	ApiUtils.FriendListType memberListType;

	/**
	 * The adapter reads this field directly, so replacing it and calling notifyDataSetChanged is
	 * enough to refresh the rows.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	private MemberAdapter adapter = new MemberAdapter();
	private Handler handler = new Handler();
	/**
	 * Decoded once and used as the placeholder for every row's face.
	 */
	private Bitmap defaultFace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.member_list_activity);
		setTitleBar(1, getParent() == null ? getString(R.string.imageviewer_back) : null,
				getString(R.string.search_user), null);
		defaultFace = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
		ListView lvMember = (ListView) findViewById(R.id.lv_member);
		lvMember.setAdapter(adapter);
		lvMember.setOnItemClickListener(this);
		// The load starts here, so memberListType has to be set before this point.
		new LoadTask().execute();
	}

	void setMemberListType(ApiUtils.FriendListType type) {
		memberListType = type;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header, so the position indexes friends directly.
		Utils.showUserInfo(this, friends.get(position).uid);
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == LEFT_BUTTON) {
			finish();
		}
	}

	/** Loads the first page of users. */
	private class LoadTask extends AsyncTask<Void, Void, FriendListDataSource> {
		/**
		 * A copy is taken when the task is constructed, so adding page below never changes
		 * otherParams itself.
		 */
		private List<NameValuePair> params = new ArrayList<NameValuePair>(otherParams);

		@Override
		protected FriendListDataSource doInBackground(Void... v) {
			// The page is always 1.
			params.add(new BasicNameValuePair("page", "1"));
			return Controller.getInstance(MemberListActivity.this).getFriendList(memberListType, params);
		}

		@Override
		protected void onPostExecute(FriendListDataSource ds) {
			// Codes other than 200 and 600 leave the list unchanged without any message.
			if (ds.code == 200) {
				friends = ds.friendList.listFriend;
				adapter.notifyDataSetChanged();
			} else if (ds.code == 600) {
				Utils.showToast(MemberListActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			}
		}
	}

	/** Rows of friend_list_item without its letter and check mark: face, VIP badge, nick. */
	private class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Friend getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id; the ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled view already has its letter and check mark hidden, so only fresh
			// inflations hide them.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.friend_list_item, parent, false);
				view.findViewById(R.id.tv_friendlist_first).setVisibility(View.GONE);
				view.findViewById(R.id.ivFirstCustomization).setVisibility(View.GONE);
			}
			Friend f = friends.get(position);
			((TextView) view.findViewById(R.id.tv_friendlist_name)).setText(f.nick);
			Utils.setSmallHeadImage(MemberListActivity.this, f.face, f.face,
					(ImageView) view.findViewById(R.id.ivAuthor), handler, defaultFace);
			ImageView ivVip = (ImageView) view.findViewById(R.id.ivVipPic);
			// Visibility is set on every bind because a recycled row may have shown a badge for
			// another user.
			if (f.vip_pic == null) {
				ivVip.setVisibility(View.GONE);
			} else {
				Utils.setVipImage(MemberListActivity.this, f.vip_pic, f.vip_pic, ivVip, handler);
				ivVip.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}

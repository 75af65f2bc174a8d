package net.daldelia.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.adapter.MBlogListAdapter;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.data.param.NoticeNumber;
import net.daldelia.t.datasource.MBlogListDataSource;
import net.daldelia.t.models.Channel;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.models.MBlogList;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A list of posts of one MBlogListType. Subclasses set listType (or call setMBlogListType) and
 * setOtherParams before super.onCreate; others start it with the EXTRA_* extras.
 */
public class MBlogListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** Serializable ApiUtils.MBlogListType. */
	public static final String EXTRA_LIST_TYPE = "net.daldelia.t.intent.extra.LIST_TYPE";
	/** String[] of parameter names and values, alternating. */
	public static final String EXTRA_PARAMS = "net.daldelia.t.intent.extra.PARAMS";
	/** The title bar's text. */
	public static final String EXTRA_TITLE = "net.daldelia.t.intent.extra.TITLE";
	/** Serializable models.Channel, for a channel's list. */
	public static final String EXTRA_CHANNEL = "net.daldelia.t.intent.extra.CHANNEL";
	/** String group id, for a group's list (same key as EditorActivity's). */
	public static final String EXTRA_QUN_ID = "net.daldelia.t.intent.extra.QUN_ID";

	ApiUtils.MBlogListType listType;
	boolean isFirstLoading = false;

	/** The pages loaded so far. */
	private MBlogList mblogs = new MBlogList();
	private MBlogListAdapter adapter;
	private LoadTask task;
	private Channel channel;
	private String qid;
	private PublishReceiver publishReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (listType == null) {
			listType = (ApiUtils.MBlogListType) intent.getSerializableExtra(EXTRA_LIST_TYPE);
		}
		String[] params = intent.getStringArrayExtra(EXTRA_PARAMS);
		if (params != null) {
			for (int i = 0; i < params.length; i += 2) {
				setOtherParams(new BasicNameValuePair(params[i], params[i + 1]));
			}
		}
		channel = (Channel) intent.getSerializableExtra(EXTRA_CHANNEL);
		qid = intent.getStringExtra(EXTRA_QUN_ID);

		setView(R.layout.mblog_list_activity);
		String title = intent.getStringExtra(EXTRA_TITLE);
		// Embedded in a tab or a group screen it has no back button.
		setTitleBar(1, getParent() == null ? getString(R.string.imageviewer_back) : null,
				title != null ? title : getString(defaultTitle()), getString(R.string.title_new_mblog));
		// In the messages tab its buttons stand for the title, as for the @ list.
		if (getParent() instanceof MessageGroupActivity) {
			showTitleBar(false);
		}

		adapter = new MBlogListAdapter(this, new Handler(), mblogs, listType);
		adapter.qid = qid;
		ListView lvMBlog = (ListView) findViewById(R.id.lv_mblog);
		lvMBlog.setAdapter(adapter);
		lvMBlog.setOnItemClickListener(this);

		publishReceiver = new PublishReceiver();
		registerReceiver(publishReceiver, new IntentFilter("net.daldelia.t.action.ACTION_PUBLISH_OK"));

		isFirstLoading = true;
		reload();
	}

	/** The title of a list opened without EXTRA_TITLE. */
	private int defaultTitle() {
		switch (listType) {
		case MBlogListTypeHome:
			return R.string.main_home;
		case MBlogListTypeTop:
			return R.string.square_top;
		case MBlogListTypeComment:
			return R.string.main_comment;
		default:
			return R.string.mblog;
		}
	}

	void setMBlogListType(ApiUtils.MBlogListType type) {
		listType = type;
	}

	/** Empties the list at once. */
	public void clearData() {
		mblogs = new MBlogList();
		adapter.setMBlogList(mblogs);
		adapter.notifyDataSetChanged();
	}

	/** The "uid" parameter of the next loads. */
	void setUid(String uid) {
		otherParams.removeIf(p -> p.getName().equals("uid"));
		setOtherParams(new BasicNameValuePair("uid", uid));
	}

	/** Loads the first page again; the home list's unread count is released. */
	public void reload() {
		if (listType == ApiUtils.MBlogListType.MBlogListTypeHome) {
			NoticeNumber.new_topic = 0;
			sendBroadcast(new Intent("net.daldelia.t.action.NOTICE").putExtra("dowhat", "release_shouye_number"));
		}
		load(1);
	}

	/** A newer load replaces one still running. */
	private void load(int page) {
		if (task != null) {
			task.cancel(false);
		}
		task = new LoadTask(page);
		task.execute();
	}

	/** The more row loads the next page. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter.getItem(position) == null && task.getStatus() == AsyncTask.Status.FINISHED) {
			view.findViewById(R.id.pbMoreWait).setVisibility(View.VISIBLE);
			load(mblogs.page_next);
		}
	}

	/** Left: back; right: a new post, into the open channel or group. */
	@Override
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == LEFT_BUTTON) {
			finish();
		} else if (buttonId == RIGHT_BUTTON) {
			Intent intent = new Intent(this, EditorActivity.class);
			intent.putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", channel != null
					? EditorActivity.LauchMode.CHANNEL_NEW_BLOG : EditorActivity.LauchMode.NEW_BLOG);
			if (qid != null) {
				intent.putExtra(EXTRA_QUN_ID, qid);
			}
			startActivity(intent);
		}
	}

	/**
	 * The browse mode and font size set meanwhile show at once. The editor publishes into the channel whose
	 * list is open (again, after another one closed).
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		adapter.setBrowseMode(settings.getInt("browse_mode", 1));
		adapter.setContentFontSize(settings.getFloat("mblog_font_size", 15.0f));
		adapter.notifyDataSetChanged();
		if (channel != null) {
			ChannelCategoryGlobal.currentChannel = channel;
			ChannelCategoryGlobal.currentChannelId = channel.ch_id;
			ChannelCategoryGlobal.currentChannelName = channel.ch_name;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(publishReceiver);
		if (channel != null) {
			ChannelCategoryGlobal.currentChannel = null;
			ChannelCategoryGlobal.currentChannelId = null;
			ChannelCategoryGlobal.currentChannelName = null;
		}
		super.onDestroy();
	}

	/** A post just published goes on top of the list it belongs to. */
	class PublishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String which = intent.getStringExtra("which_channel");
			boolean ours = channel != null ? which.equals(channel.ch_id)
					: qid != null ? which.equals(qid)
					: listType == ApiUtils.MBlogListType.MBlogListTypeHome && which.length() == 0;
			if (ours) {
				mblogs.listMBlog.add(0, (MBlog) intent.getSerializableExtra("new_mblog"));
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** Loads one page: the first replaces the list, a later one is appended. */
	private class LoadTask extends AsyncTask<Void, Void, MBlogListDataSource> {
		private int page;
		private List<NameValuePair> params = new ArrayList<NameValuePair>(otherParams);

		LoadTask(int page) {
			this.page = page;
			params.add(new BasicNameValuePair("page", String.valueOf(page)));
		}

		@Override
		protected MBlogListDataSource doInBackground(Void... v) {
			return Controller.getInstance(MBlogListActivity.this).getMBlogList(listType, params);
		}

		@Override
		protected void onPostExecute(MBlogListDataSource ds) {
			isFirstLoading = false;
			if (ds.code == 200) {
				if (page == 1) {
					mblogs = ds.mblogs;
				} else {
					mblogs.listMBlog.addAll(ds.mblogs.listMBlog);
					mblogs.page = ds.mblogs.page;
					mblogs.page_next = ds.mblogs.page_next;
				}
			} else if (ds.code == 400 && page == 1) {
				mblogs = new MBlogList();
			} else if (ds.code == 600) {
				Utils.showToast(MBlogListActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			} else if (ds.code == 13) {
				Utils.showToast(MBlogListActivity.this, R.string.token_failure, Toast.LENGTH_SHORT);
				startActivity(new Intent(MBlogListActivity.this, SwitchUserActivity.class));
			}
			// Rebinding also hides the more row's progress bar.
			adapter.setMBlogList(mblogs);
			adapter.notifyDataSetChanged();
		}
	}
}

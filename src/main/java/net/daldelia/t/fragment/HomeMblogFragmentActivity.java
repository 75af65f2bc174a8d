package net.daldelia.t.fragment;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import net.daldelia.t.MBlogListActivity;
import net.daldelia.t.MainTabActivity;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Constants;

/** The home tab: embeds the Home list. */
public class HomeMblogFragmentActivity extends ActivityGroup {
	public MBlogListActivity homeMblogList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MBlogListActivity.class);
		intent.putExtra(MBlogListActivity.EXTRA_LIST_TYPE, ApiUtils.MBlogListType.MBlogListTypeHome);
		setContentView(getLocalActivityManager().startActivity("home", intent).getDecorView());
		homeMblogList = (MBlogListActivity) getLocalActivityManager().getActivity("home");
		// Started from a notice (MainTabActivity hands on CENTER_NOTICE 1): the tabs open on the messages.
		if (getIntent().getIntExtra("net.daldelia.t.CENTER_NOTICE", 0) == 1) {
			Constants.APP_IS_START = 1;
		}
	}

	/** After a sign-in (LOGIN) the list of the new account. */
	@Override
	protected void onResume() {
		super.onResume();
		if (MainTabActivity.RELOAD_HOME_MBLOG_LIST) {
			MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
			homeMblogList.clearData();
			homeMblogList.reload();
		}
	}
}

package net.daldelia.t.fragment;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import net.daldelia.t.MBlogListActivity;
import net.daldelia.t.MainTabActivity;
import net.daldelia.t.utils.ApiUtils;

/** The home tab: embeds the Home list. */
public class HomeMblogFragmentActivity extends ActivityGroup {
	public MBlogListActivity centetMblogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MBlogListActivity.class);
		intent.putExtra(MBlogListActivity.EXTRA_LIST_TYPE, ApiUtils.MBlogListType.MBlogListTypeHome);
		setContentView(getLocalActivityManager().startActivity("home", intent).getDecorView());
		centetMblogFragment = (MBlogListActivity) getLocalActivityManager().getActivity("home");
	}

	/** After a sign-in (LOGIN) the list of the new account. */
	@Override
	protected void onResume() {
		super.onResume();
		if (MainTabActivity.RELOAD_HOME_MBLOG_LIST) {
			MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
			centetMblogFragment.clearData();
			centetMblogFragment.reload();
		}
	}
}

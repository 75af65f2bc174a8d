/*
 * Shows the microblog list of type "at my" on top of MBlogListActivity, with the title bar hidden.
 * The list reloads for the current account in two cases: when an ACTION_AT_NEW broadcast arrives,
 * and on resume when MainTabActivity has set RELOAD_AT_MY_MBLOG_LIST. Both cases clear the data,
 * set the uid from AccountUtils and call reload, and both skip the reload while the first load is
 * still running.
 */
package net.daldelia.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;

public class AtMyMBlogListActivity extends MBlogListActivity {

	class AtMyMBlogReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The !isFirstLoading check avoids clearing and reloading while the first load is
			// still in progress.
			if (intent.getAction().equals(
					"net.daldelia.t.action.ACTION_AT_NEW")
					&& !isFirstLoading) {
				clearData();
				setUid(AccountUtils.get(AtMyMBlogListActivity.this).uid);
				reload();
			}
		}
	}

	AtMyMBlogReciver atReciver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// listType is set before super.onCreate so that it is already in place while the parent
		// creates itself.
		listType = ApiUtils.MBlogListType.MBlogListTypeAtMy;
		super.onCreate(savedInstanceState);
		super.showTitleBar(false);

		atReciver = new AtMyMBlogReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.daldelia.t.action.ACTION_AT_NEW");
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(atReciver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MainTabActivity.RELOAD_AT_MY_MBLOG_LIST) {
			// The flag is cleared first, so each request from MainTabActivity causes at most one
			// reload.
			MainTabActivity.RELOAD_AT_MY_MBLOG_LIST = false;
			if(!isFirstLoading){
				super.clearData();
				super.setUid(AccountUtils.get(this).uid);
				super.reload();
			} 
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(atReciver);
		super.onDestroy();
	}
}

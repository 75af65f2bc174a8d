package net.daldelia.t;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.daldelia.t.adapter.ChannelCategoryFirstAdapter;
import net.daldelia.t.adapter.MyFloatListAdapter;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.models.Channel;
import net.daldelia.t.task.ChannelAsyncTask;
import net.daldelia.t.utils.Utils;

/** The channel tab: the first-level channels (a tap opens one) and the channels to follow. */
public class ChannelTabActivity extends Activity {
	private ChannelCategoryFirstAdapter firstAdapter;
	private ListView lvFollow;

	/** CHANNEL_CATEGORY / CHANNEL_CATEGORY_FAIL from ChannelAsyncTask. */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.daldelia.t.action.CHANNEL_CATEGORY")) {
				showChannels();
			} else {
				Utils.showToast(ChannelTabActivity.this, R.string.channel_load_fail, Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_tab_activity);
		firstAdapter = new ChannelCategoryFirstAdapter(this);
		ListView lvFirst = (ListView) findViewById(R.id.lv_channelFirst);
		lvFirst.setAdapter(firstAdapter);
		lvFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				firstAdapter.setSelectItem(position);
				firstAdapter.notifyDataSetChanged();
				Utils.showChannelMBlogList(ChannelTabActivity.this, ChannelCategoryGlobal.firstChannel.get(position));
			}
		});
		lvFollow = (ListView) findViewById(R.id.lv_channelFollow);

		IntentFilter filter = new IntentFilter("net.daldelia.t.action.CHANNEL_CATEGORY");
		filter.addAction("net.daldelia.t.action.CHANNEL_CATEGORY_FAIL");
		registerReceiver(receiver, filter);
		// The categories are loaded once; another screen may have loaded them already.
		if (ChannelCategoryGlobal.channelCategory == null) {
			new ChannelAsyncTask(this).execute("all");
		} else {
			showChannels();
		}
	}

	private void showChannels() {
		firstAdapter.addDate(ChannelCategoryGlobal.channelCategory);
		firstAdapter.notifyDataSetChanged();
		lvFollow.setAdapter(new MyFloatListAdapter(this, ChannelCategoryGlobal.secondCh_Name,
				new ArrayList<Channel>(ChannelCategoryGlobal.secondChannel), 1));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}

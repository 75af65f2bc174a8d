/*
 * Builds the pickable rows once ChannelLoader reports the categories ready, then records the
 * tapped channel and returns. The rows are built from ChannelCategoryGlobal according to the mode
 * extra, which defaults to 0. The channels field backs both the rows and onItemClick, so a tapped
 * position maps straight to its channel. onDestroy unregisters the loader's receiver.
 */
package net.daldelia.t;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.adapter.MyFloatListAdapter;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.data.param.ChannelEdit;
import net.daldelia.t.models.Channel;

/**
 * The editor's channel picker. MODE 0 (home): the user's channels, sets ChannelEdit.publishTo*;
 * MODE 1 (channels): all channels, sets ChannelEdit.Channel_*. Returns result
 * SELECT_CHANNEL_OK with "selectok".
 */
public class GoodhereActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private int mode;
	private ListView lvChannel;
	/**
	 * The rows and the taps both index this list, so it must stay in the order of the names given
	 * to the adapter.
	 */
	private ArrayList<Channel> channels = new ArrayList<Channel>();

	private ChannelLoader loader = new ChannelLoader(this) {
		@Override
		void onLoaded() {
			showChannels();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.goodhere_activity);
		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.select_channel), null);
		mode = getIntent().getIntExtra("net.daldelia.t.intent.extra.MODE", 0);
		lvChannel = (ListView) findViewById(R.id.lv_goodhere);
		lvChannel.setEmptyView(findViewById(R.id.tv_goodhereEmpty));
		lvChannel.setOnItemClickListener(this);

		loader.start();
	}

	private void showChannels() {
		// Clearing first keeps a repeated onLoaded from duplicating rows.
		channels.clear();
		if (mode == 0) {
			// myCh_Id / myCh_Name follow the user's follows; myChannel holds only the loaded ones.
			for (int i = 0; i < ChannelCategoryGlobal.myCh_Id.size(); i++) {
				// Each entry is paired by index across myCh_Id and myCh_Name, so myCh_Name must be
				// at least as long as myCh_Id.
				Channel c = new Channel();
				c.ch_id = ChannelCategoryGlobal.myCh_Id.get(i);
				c.ch_name = ChannelCategoryGlobal.myCh_Name.get(i);
				channels.add(c);
			}
		} else {
			// First-level channels come first, then second-level ones, so positions from
			// firstChannel.size() onward belong to the second list.
			channels.addAll(ChannelCategoryGlobal.firstChannel);
			channels.addAll(ChannelCategoryGlobal.secondChannel);
		}
		List<String> names = new ArrayList<String>();
		for (Channel c : channels) {
			names.add(c.ch_name);
		}
		// The names are collected in the order of channels, so row i shows channels.get(i).
		lvChannel.setAdapter(new MyFloatListAdapter(this, names, channels, mode == 0 ? 0 : 2));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Channel c = channels.get(position);
		if (mode == 0) {
			ChannelEdit.publishToWhichChannel_ID = c.ch_id;
			ChannelEdit.wantPulishToWhichChannel_NAME = c.ch_name;
		} else {
			ChannelEdit.Channel_publishToWhichChannel_ID = c.ch_id;
			ChannelEdit.Channel_wantPulishToWhichChannel_NAME = c.ch_name;
		}
		Intent data = new Intent();
		data.putExtra("selectok", c.ch_name);
		// The result has to be set before finish so that the caller receives the chosen name.
		setResult(EditorActivity.SELECT_CHANNEL_OK, data);
		finish();
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == LEFT_BUTTON) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		loader.stop();
		super.onDestroy();
	}
}

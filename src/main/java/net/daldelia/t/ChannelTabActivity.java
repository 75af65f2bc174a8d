/*
 * Shows the tab's two channel lists once the shared category data exists. ChannelLoader registers
 * for the category broadcasts and either starts the load or calls back at once, and showChannels
 * copies ChannelCategoryGlobal into the two lists. The field shown remembers which category object
 * was displayed, so onResume can tell that the global was replaced and load again. onDestroy
 * unregisters the loader's receiver.
 */
package net.daldelia.t;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.daldelia.t.adapter.ChannelCategoryFirstAdapter;
import net.daldelia.t.adapter.MyFloatListAdapter;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.models.Channel;
import net.daldelia.t.models.ChannelCategory;
import net.daldelia.t.utils.Utils;

/** The channel tab: the first-level channels (a tap opens one) and the channels to follow. */
public class ChannelTabActivity extends Activity {
	private ChannelCategoryFirstAdapter firstAdapter;
	private ListView lvFollow;
	/** The categories shown, null while loading. */
	private ChannelCategory shown;

	/**
	 * Every successful load, whether it arrives by broadcast or was already done before start,
	 * ends in showChannels.
	 */
	private ChannelLoader loader = new ChannelLoader(this) {
		@Override
		void onLoaded() {
			showChannels();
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
				// The tapped row is marked selected and redrawn before opening; the lookup in
				// firstChannel assumes the adapter shows its rows in that list's order.
				firstAdapter.setSelectItem(position);
				firstAdapter.notifyDataSetChanged();
				Utils.showChannelMBlogList(ChannelTabActivity.this, ChannelCategoryGlobal.firstChannel.get(position));
			}
		});
		lvFollow = (ListView) findViewById(R.id.lv_channelFollow);

		// This must come after both lists are set up, because onLoaded can run inside start when
		// the categories are already loaded.
		loader.start();
	}

	private void showChannels() {
		// This keeps the object reference, not a copy, so that onResume can compare identities.
		shown = ChannelCategoryGlobal.channelCategory;
		firstAdapter.setData(ChannelCategoryGlobal.channelCategory);
		firstAdapter.notifyDataSetChanged();
		// The copies keep later changes to the global lists from altering the rows shown.
		lvFollow.setAdapter(new MyFloatListAdapter(this, new ArrayList<String>(ChannelCategoryGlobal.secondCh_Name),
				new ArrayList<Channel>(ChannelCategoryGlobal.secondChannel), 1));
	}

	/** After another account signed in (Controller.switchAccount forgets the channels), that account's own. */
	@Override
	protected void onResume() {
		super.onResume();
		// A null shown means nothing has been displayed yet, or a load is already under way, so no
		// second load is started.
		if (shown != null && shown != ChannelCategoryGlobal.channelCategory) {
			shown = null;
			loader.load();
		}
	}

	@Override
	protected void onDestroy() {
		loader.stop();
		super.onDestroy();
	}
}

package net.daldelia.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.task.ChannelAsyncTask;
import net.daldelia.t.utils.Utils;

/**
 * Gets a screen the channel categories: loaded once (another screen may have loaded them already),
 * then onLoaded; a toast when ChannelAsyncTask fails. The constructor only keeps the context.
 */
abstract class ChannelLoader extends BroadcastReceiver {
	private Context context;

	ChannelLoader(Context context) {
		this.context = context;
	}

	/** Listens for CHANNEL_CATEGORY / CHANNEL_CATEGORY_FAIL and loads the categories unless loaded. */
	void start() {
		IntentFilter filter = new IntentFilter("net.daldelia.t.action.CHANNEL_CATEGORY");
		filter.addAction("net.daldelia.t.action.CHANNEL_CATEGORY_FAIL");
		context.registerReceiver(this, filter);
		load();
	}

	/** Loads the categories unless loaded, then onLoaded. */
	void load() {
		if (ChannelCategoryGlobal.channelCategory == null) {
			new ChannelAsyncTask(context).execute("all");
		} else {
			onLoaded();
		}
	}

	void stop() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (intent.getAction().equals("net.daldelia.t.action.CHANNEL_CATEGORY")) {
			onLoaded();
		} else {
			Utils.showToast(context, R.string.channel_load_fail, Toast.LENGTH_SHORT);
		}
	}

	abstract void onLoaded();
}

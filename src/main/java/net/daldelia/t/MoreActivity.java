/*
 * Builds the more tab as a list of seven rows from two parallel arrays of string and drawable ids,
 * and opens a screen or runs an action for the tapped row. MoreAdapter draws each row from the
 * arrays by position, and onItemClick maps the same position to its target, so the arrays and the
 * switch must stay in the same order.
 */
package net.daldelia.t;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.daldelia.t.task.CheckVersionTask;
import net.daldelia.t.utils.Utils;

/**
 * The more tab: one row per setting screen or action.
 */
public class MoreActivity extends Activity implements AdapterView.OnItemClickListener {
	// Row order is the order handled in onItemClick.
	private static final int[] TITLES = { R.string.menu_settings, R.string.moreitems_browsemode,
			R.string.moreitems_first_customization, R.string.menu_account_manage,
			R.string.menu_feedback, R.string.menu_check_update, R.string.title_about };
	/**
	 * One icon per title at the same index; the adapter reads ICONS[position] for every title, so
	 * both arrays must stay the same length.
	 */
	private static final int[] ICONS = { R.drawable.menu_setting, R.drawable.menu_setting,
			R.drawable.menu_setting, R.drawable.menu_switchuser, R.drawable.menu_feedback,
			R.drawable.menu_version, R.drawable.aboutweibo };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		ListView lvMore = (ListView) findViewById(R.id.lvMore);
		lvMore.setAdapter(new MoreAdapter());
		lvMore.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 to 6 match TITLES; a row added without a case does nothing when tapped.
		switch (position) {
		case 0:
			Utils.showSetting(this);
			break;
		case 1:
			startActivity(new Intent(this, SettingBrowseModeActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, SettingFirstCustomizationActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, AccountManageActivity.class));
			break;
		case 4:
			Utils.feedback(this);
			break;
		case 5:
			// The progress dialog needs the tab host's window; MainTabActivity shows the answer.
			new CheckVersionTask(getParent(), "manual").execute();
			break;
		case 6:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	/** Rows of more_item_view: icon, title and arrow, with top, middle and bottom backgrounds. */
	class MoreAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is the title's string resource id, boxed.
			return TITLES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, with no parent, and filled from the arrays at
			// position.
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.more_item_view, null);
			((TextView) view.findViewById(R.id.TextView01)).setText(TITLES[position]);
			((ImageView) view.findViewById(R.id.ImageView01)).setImageResource(ICONS[position]);
			((ImageView) view.findViewById(R.id.ImageView02)).setImageResource(R.drawable.triangle);
			// Rounded backgrounds by position: with seven rows, row 0 gets the top shape, row 6
			// the bottom one and rows 1 to 5 the middle one.
			if (position == 0) {
				view.setBackgroundResource(R.drawable.circle_list_top);
			} else if (position == TITLES.length - 1) {
				view.setBackgroundResource(R.drawable.circle_list_bottom);
			} else {
				view.setBackgroundResource(R.drawable.circle_list_middle);
			}
			return view;
		}
	}
}

/*
 * Builds the square tab as a plain text list whose row positions pick the screen to open, and
 * hands barcode scanning to an external scanner app, forwarding its text to ZxingResultActivity. A
 * launch intent with TOP_NOTICE set to 1 opens the top posts at once, on top of this tab.
 */
package net.daldelia.t;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import net.daldelia.t.zxing.ZxingResultActivity;

/** The square tab: entries for search, find people, hot topics, top posts, groups and scan. */
public class SquareActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Request code that onActivityResult matches to tell the scan answer apart.
	 */
	private static final int REQUEST_SCAN = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_activity);
		// Row order is the order of the cases in onItemClick.
		String[] items = new String[] { getString(R.string.main_search), getString(R.string.search_user),
				getString(R.string.hot_topic_week), getString(R.string.square_top),
				getString(R.string.square_qun), getString(R.string.square_scan) };
		ListView lv = (ListView) findViewById(R.id.lv_square);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		lv.setOnItemClickListener(this);

		// The top-posts notification opens the square with the top posts on it.
		if (getIntent().getIntExtra("net.daldelia.t.TOP_NOTICE", 0) == 1) {
			startActivity(new Intent(this, TopMblogListActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, FindPeopleActivity.class));
			break;
		case 2:
			Intent topic = new Intent(this, HotTopicListActivity.class);
			// Type 1 opens the hot topics for browsing; TopicHelper uses type 0 for the picker.
			topic.putExtra("net.daldelia.t.action.TOPIC_TYPE", 1);
			startActivity(topic);
			break;
		case 3:
			startActivity(new Intent(this, TopMblogListActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, QunActivity.class));
			break;
		case 5:
			// The scanner app answers with SCAN_RESULT.
			try {
				// With no installed app handling the SCAN action this throws
				// ActivityNotFoundException, caught below to show a toast instead.
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.no_scanner, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan comes back without RESULT_OK and opens nothing.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, ZxingResultActivity.class);
			// The scanned text travels on under the extra name result.
			intent.putExtra("result", data.getStringExtra("SCAN_RESULT"));
			startActivity(intent);
		}
	}
}

/*
 * Hosts a search screen that shows one of two result lists inside its own layout. The query and
 * search type from the launching intent fill the text box, check the matching radio button and run
 * the first search. Later searches come from the search button or from switching radio buttons.
 * Each search starts a child activity through the local activity manager and adds that activity's
 * decor view to the container, so only one result list is shown at a time. The query field holds
 * the last search run and is reused when the type changes.
 */
package net.daldelia.t;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.daldelia.t.utils.Utils;

public class SearchActivity extends ActivityGroup implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public enum SearchType {
		MBlog, User
	}

	/**
	 * Prefixes for child activity ids. The query is appended, so "search_mblog" plus "cat" gives
	 * "search_mblogcat", and each type and query pair gets its own id.
	 */
	private static final String FLG_SEARCH_MBLOG = "search_mblog";
	private static final String FLG_SEARCH_USER = "search_user";

	private AutoCompleteTextView tvSearch;
	private Button btnSearch;
	private Button btnSearchClear;
	private RadioButton rbMBlog;
	private RadioButton rbUser;

	private LinearLayout llContainer;

	private SearchType searchType;
	/**
	 * Last query searched. It is null until the intent supplies one or the button runs a search,
	 * and while it is null a radio change starts no search.
	 */
	private String query;

	private Button titleBack;
	private Button titleSave;
	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.search);

		tvSearch = (AutoCompleteTextView) this
				.findViewById(R.id.AutoCompleteTextView01);
		btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnSearchClear = (Button) this.findViewById(R.id.btnSearchClear);
		btnSearchClear.setOnClickListener(this);

		rbMBlog = (RadioButton) this.findViewById(R.id.rbSearchWeibo);
		rbMBlog.setOnCheckedChangeListener(this);
		rbUser = (RadioButton) this.findViewById(R.id.rbSearchUser);
		rbUser.setOnCheckedChangeListener(this);

		this.titleBack = (Button) this.findViewById(R.id.titleBack);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(this);
		final Drawable bg_back = this.getResources().getDrawable(
				R.drawable.title_back);
		this.titleBack.setBackgroundDrawable(bg_back);
		this.titleSave = (Button) this.findViewById(R.id.titleSave);
		titleSave.setVisibility(View.GONE);
		this.titleText = (TextView) this.findViewById(R.id.titleText);
		titleText.setText(R.string.main_search);

		this.query = this.getIntent().getStringExtra(
				"net.daldelia.t.intent.extra.QUERY");
		tvSearch.setText(query);

		this.llContainer = (LinearLayout) this.findViewById(R.id.llContainer);

		// With no SEARCH_TYPE extra, neither radio button is checked and no search runs until the
		// user picks a type and presses search.
		searchType = (SearchType) this.getIntent().getSerializableExtra(
				"net.daldelia.t.intent.extra.SEARCH_TYPE");
		if (searchType == SearchType.MBlog) {
			rbMBlog.setChecked(true);
			searchMBlog(query);
		} else if (searchType == SearchType.User) {
			rbUser.setChecked(true);
			searchUser(query);
		}
	}

	public void searchMBlog(String query) {
		Intent t = new Intent(this, SearchMBlogListActivity.class);
		t.putExtra("net.daldelia.t.intent.extra.QUERY", query);

		// The container is cleared first, so the previous result list's view is removed before the
		// new one is added.
		llContainer.removeAllViews();

		Window w = getLocalActivityManager().startActivity(
				FLG_SEARCH_MBLOG + query, t);
		llContainer.addView(w.getDecorView());
	}

	public void searchUser(String query) {
		Intent t = new Intent(this, SearchUserListActivity.class);
		t.putExtra("net.daldelia.t.intent.extra.QUERY", query);

		llContainer.removeAllViews();

		Window w = getLocalActivityManager().startActivity(
				FLG_SEARCH_USER + query, t);
		llContainer.addView(w.getDecorView());
	}

	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			String q = tvSearch.getText().toString();
			// An empty box shows a tip and leaves the stored query and the current results
			// unchanged.
			if (TextUtils.isEmpty(q)) {
				Utils.showToast(this, R.string.tips_search_keyword_is_empty,
						Toast.LENGTH_SHORT);
			} else {
				query = q;
				// With neither radio button checked, the query is stored but no search starts.
				if (rbMBlog.isChecked()) {
					searchMBlog(query);
				} else if (rbUser.isChecked()) {
					searchUser(query);
				}
			}
		} else if (v == btnSearchClear) {
			tvSearch.setText("");
		} else if (v == titleBack) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio unchecks the other, which also calls here; only the newly checked one
		// searches, once there is a query.
		if (isChecked && query != null) {
			if (buttonView == rbMBlog) {
				searchMBlog(query);
			} else if (buttonView == rbUser) {
				searchUser(query);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

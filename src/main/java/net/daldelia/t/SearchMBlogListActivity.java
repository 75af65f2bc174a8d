/*
 * Shows posts that match the QUERY extra. It sets the base list to search mode with a URL-encoded
 * "keyword" parameter before the base onCreate runs, then calls showTitleBar(false).
 */
package net.daldelia.t;

import android.os.Bundle;

import java.net.URLEncoder;

import net.daldelia.t.utils.ApiUtils;

import org.apache.http.message.BasicNameValuePair;

public class SearchMBlogListActivity extends MBlogListActivity {
	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.query = this.getIntent().getStringExtra(
				"net.daldelia.t.intent.extra.QUERY");
		super.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeSearch);
		super.setOtherParams(new BasicNameValuePair("keyword", URLEncoder
				.encode(query)));
		super.onCreate(savedInstanceState);
		super.showTitleBar(false);
	}
}

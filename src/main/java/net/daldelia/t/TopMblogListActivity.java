/*
 * Shows MBlogListActivity's list with the top list type, set before the superclass onCreate runs.
 */
package net.daldelia.t;

import android.os.Bundle;

import net.daldelia.t.utils.ApiUtils;

/** The recommended posts. */
public class TopMblogListActivity extends MBlogListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		listType = ApiUtils.MBlogListType.MBlogListTypeTop;
		super.onCreate(savedInstanceState);
	}
}

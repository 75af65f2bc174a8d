/*
 * Shows a group directory in two lists on one screen: categories first, loaded once at start, then
 * the groups of a tapped category, fetched a page at a time from Controller in background tasks.
 * Tapping a category resets qunList and catId and swaps which list is shown; tapping a group opens
 * its posts in MBlogListActivity; back swaps to the categories again. The loading flag, shared by
 * the page task and the more row, keeps a second page request from starting while one runs.
 */
package net.daldelia.t;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.adapter.QunCategoryFirstAdapter;
import net.daldelia.t.adapter.QunListAdapter;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.QunCategoryDataSource;
import net.daldelia.t.datasource.QunListDataSource;
import net.daldelia.t.models.Qun;
import net.daldelia.t.models.QunList;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** The groups: categories with their counts, a category's groups, a group's posts. */
public class QunActivity extends BaseActivity {
	private ListView lvCategory;
	private ListView lvQun;
	private QunCategoryFirstAdapter categoryAdapter;
	private QunListAdapter qunAdapter;
	/** The groups of the open category, pages appended. */
	private QunList qunList;
	/**
	 * Id of the open category; each QunListTask copies it when created.
	 */
	private String catId;
	/**
	 * True from a page task's onPreExecute to its onPostExecute; only the more row checks it.
	 */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.qun_activity);
		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.square_qun), null);

		categoryAdapter = new QunCategoryFirstAdapter(this);
		lvCategory = (ListView) findViewById(R.id.lv_qunCategory);
		lvCategory.setAdapter(categoryAdapter);
		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				catId = categoryAdapter.getCatID(position);
				setTitleMessage(categoryAdapter.getCatName(position));
				// A new list each time, so pages still arriving for the old category go to the
				// list they were started for, not this one.
				qunList = new QunList();
				qunAdapter.setQunList(qunList);
				qunAdapter.notifyDataSetChanged();
				lvCategory.setVisibility(View.GONE);
				lvQun.setVisibility(View.VISIBLE);
				// Page 1 of the new category; the task takes catId and qunList as they are now.
				new QunListTask().execute(1);
			}
		});

		qunAdapter = new QunListAdapter(this, new Handler(), null);
		lvQun = (ListView) findViewById(R.id.lv_qun);
		lvQun.setAdapter(qunAdapter);
		lvQun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Qun qun = qunAdapter.getItem(position);
				if (qun == null) {
					// The "more" row: the next page is appended.
					if (!loading) {
						view.findViewById(R.id.pbMoreWait).setVisibility(View.VISIBLE);
						// page_next is the value the previous page's answer stored in qunList.
						new QunListTask().execute(qunList.page_next);
					}
					return;
				}
				Intent intent = new Intent(QunActivity.this, MBlogListActivity.class);
				intent.putExtra(MBlogListActivity.EXTRA_LIST_TYPE, ApiUtils.MBlogListType.MBlogListTypeQun);
				intent.putExtra(MBlogListActivity.EXTRA_PARAMS, new String[] { "qid", qun.qid });
				intent.putExtra(MBlogListActivity.EXTRA_QUN_ID, qun.qid);
				intent.putExtra(MBlogListActivity.EXTRA_TITLE, qun.name);
				startActivity(intent);
			}
		});

		new CategoryTask().execute();
	}

	/** From the groups back to the categories, else closes. */
	@Override
	public void onBackPressed() {
		// The group list is visible only after a category tap, so this tells which level is shown.
		if (lvQun.getVisibility() == View.VISIBLE) {
			lvQun.setVisibility(View.GONE);
			lvCategory.setVisibility(View.VISIBLE);
			setTitleMessage(getString(R.string.square_qun));
		} else {
			finish();
		}
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == LEFT_BUTTON) {
			onBackPressed();
		}
	}

	class CategoryTask extends AsyncTask<Void, Void, QunCategoryDataSource> {
		@Override
		protected QunCategoryDataSource doInBackground(Void... params) {
			return Controller.getInstance(QunActivity.this).getQunCategory();
		}

		@Override
		protected void onPostExecute(QunCategoryDataSource ds) {
			// 200 fills the categories; 600, Controller's failure code, shows a toast; any other
			// status leaves the list as it was, silently.
			if (ds.code == 200) {
				categoryAdapter.setData(ds.qunCategory);
				categoryAdapter.notifyDataSetChanged();
			} else if (ds.code == 600) {
				Utils.showToast(QunActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			}
		}
	}

	/** Loads one page of the open category's groups and appends it. */
	class QunListTask extends AsyncTask<Integer, Void, QunListDataSource> {
		/**
		 * Both are read when the task is constructed on the UI thread, so a later category switch
		 * doesn't redirect this page.
		 */
		private QunList list = qunList;
		private String cat = catId;

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected QunListDataSource doInBackground(Integer... page) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cat_id", cat));
			params.add(new BasicNameValuePair("page", String.valueOf(page[0])));
			return Controller.getInstance(QunActivity.this).getQunList(params);
		}

		@Override
		protected void onPostExecute(QunListDataSource ds) {
			// Cleared before the status check, so after a failed page the more row can try again.
			loading = false;
			// The list it was started for, even if another category is open now.
			if (ds.code == 200) {
				list.quns.addAll(ds.qunList.quns);
				// page and page_next are overwritten by each answer, so the more row asks for the
				// page after the newest one appended.
				list.page = ds.qunList.page;
				list.page_next = ds.qunList.page_next;
			} else if (ds.code == 600) {
				Utils.showToast(QunActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			}
			// Runs on every outcome, so the rows are rebuilt even when nothing was added.
			qunAdapter.notifyDataSetChanged();
		}
	}
}

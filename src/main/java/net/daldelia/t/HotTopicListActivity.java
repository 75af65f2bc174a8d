/*
 * Shows a list of topics, fetched through Controller in a background AsyncTask or taken from the
 * "topic_week" cache, and sorted by the pinyin of their names. A search box filters the loaded
 * topics into a second list and records match positions for highlighting. The TOPIC_TYPE extra
 * picks the mode: 0 returns the chosen topic to the caller as "#name#", while 1 opens the topic's
 * posts and hides search. startLoadTopicList and finishLoadTopicList bracket each task and toggle
 * taskTopicListFree, so only one load runs at a time.
 */
package net.daldelia.t;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daldelia.t.adapter.TopicListAdapter;
import net.daldelia.t.cache.DataCache;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.HotTopicDataSource;
import net.daldelia.t.models.Topic;
import net.daldelia.t.models.TopicList;
import net.daldelia.t.utils.Utils;
import net.daldelia.t.view.PullToRefreshListView;

import org.apache.http.NameValuePair;

/**
 * 话题的列表
 *
 */
public class HotTopicListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 话题列表的类型 */
	private int topType;
	
	/**
	 * Backs the main list with tempTopicList, the sorted copy that onItemClick indexes into.
	 */
	private TopicListAdapter topicAdapter;
	/**
	 * Backs the search results list with searchList and the parallel highlight list.
	 */
	private TopicListAdapter searchAdapter;
	/**
	 * Single reused entry that, in mode 0, stands for the typed text itself at the top of the
	 * search results.
	 */
	private Topic nowSearch;
	
	private ListView lvSerchlist;
	private PullToRefreshListView lvTopicList;
	private LinearLayout ll_middle_waiting;
	private RelativeLayout rlSearch;
	
	private ImageView iv_refresh;
	private ProgressBar pb_waiting;
	private TextView tvTitle;
	private Button btnSearchClear;
	private AutoCompleteTextView tvSearch;
	private Button btcancle;
	
	/**
	 * Topics as last loaded from cache or network; TopticListTask writes it on its background
	 * thread and the search watcher reads it on the UI thread.
	 */
	private TopicList topicList;
	/**
	 * Holds the current task's mode: a refresh replaces topicList instead of appending to it, and
	 * finishLoadTopicList resets the flag to false.
	 */
	private boolean isRefresh = false;
	private boolean isRefreshRight = true;
	/**
	 * False from onPreExecute until finishLoadTopicList; loadTopicList ignores calls while it is
	 * false.
	 */
	private boolean taskTopicListFree = true;
	private TopticListTask topticListTask;
	
	protected boolean isFirstLoading = true;//用来标记是否第一次加载，进一步来标记是否加载缓存
	private List<Topic> searchList;
	/**
	 * One "start#end" entry per searchList entry, kept in the same order; the search adapter
	 * receives both lists together.
	 */
	private List<String> highlight;
	
	/**
	 * Sorted copy of topicList.topics shown in the main list; onPostExecute is the only place that
	 * fills it.
	 */
	private List<Topic> tempTopicList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic_list_activity);
		// A missing extra gives 0, the mode that returns a chosen topic to the caller.
		topType = getIntent().getIntExtra("net.daldelia.t.action.TOPIC_TYPE", 0);
		// The lists are created before init because the adapters and the search watcher built
		// there keep these same instances.
		tempTopicList = new ArrayList<Topic>();
		searchList = new ArrayList<Topic>();
		nowSearch = new Topic();
		highlight = new ArrayList<String>();
		// init must run first, because startLoadTopicList, reached through loadTopicList, changes
		// views that init looks up.
		init();
		loadTopicList();
	}

	private void init() {
		btcancle = (Button) findViewById(R.id.bt_friendlist_cancle);
		btcancle.setOnClickListener(this);
		tvSearch=(AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);
		tvSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Blank or whitespace-only input hides the results list but leaves the old
				// searchList in place.
				if(editable!=null && !editable.toString().trim().equals("")){

					lvSerchlist.setVisibility(View.VISIBLE);
					// Results are rebuilt from scratch on every edit, which keeps the positions in
					// highlight aligned with searchList.
					searchList.clear();
					highlight.clear();
					nowSearch.topicName = "";
					
					// Before the first load topicList is null, so only the mode-0 entry can
					// appear.
					for(int i=0;topicList != null && i<topicList.topics.size();i++){
						
						Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");  
					    Matcher matcher = p.matcher(editable.toString());
					    String topicText = Utils.cn2FirstSpell(topicList.topics.get(i).topicName);
					    
					    // 输入含汉字时按话题原名匹配，否则按拼音首字母匹配
					    while (matcher.find()){
					    	topicText = topicList.topics.get(i).topicName;
					    }
					    // Pattern.quote makes the lowercased input match literally, so a typed '.'
					    // or '(' is not read as regex syntax.
					    p = Pattern.compile(Pattern.quote(editable.toString().toLowerCase()));
					    matcher = p.matcher(topicText);
						if(matcher.find()){
							searchList.add(topicList.topics.get(i));
							int start = matcher.start();
							int end = matcher.end();
							// Positions are stored one higher than Matcher's zero-based ones:
							// input "ab" found in "xabc" at start 1 and end 3 is recorded as
							// "2#4".
							highlight.add((start +1)+"#"+(end+1));
						}
					}
					
					// In mode 0 the typed text is offered as a topic of its own at position 0 and
					// highlighted over its whole length, so "ab" gives "1#3".
					if(topType == 0){
						nowSearch.topicName = editable.toString();
						highlight.add(0, (1)+"#"+(editable.length()+1));
						searchList.add(0,nowSearch);
					}

					searchAdapter.setSearchList(searchList,highlight,nowSearch);
					searchAdapter.notifyDataSetChanged();
				}else{
					lvSerchlist.setVisibility(View.GONE);
				}
			}
		});
		rlSearch = (RelativeLayout) findViewById(R.id.rl_friendlist_serch);
		tvTitle = (TextView) findViewById(R.id.tv_friendlist_topbar);
		
		// Mode 1 retitles the bar and hides and unfocuses the search box, so the watcher gets no
		// input there.
		if(topType == 1){
			tvTitle.setText(getString(R.string.hot_topic_week));
			rlSearch.setVisibility(View.GONE);
			tvSearch.setFocusable(false);
		}
		
		pb_waiting = (ProgressBar) findViewById(R.id.pb_topbar);
		iv_refresh = (ImageView) findViewById(R.id.iv_topbar_refresh);
		iv_refresh.setOnClickListener(this);
		ll_middle_waiting = (LinearLayout) findViewById(R.id.ll_middle_waiting);
		btnSearchClear = (Button) findViewById(R.id.btnSearchClear);
		btnSearchClear.setOnClickListener(this);
		
		lvTopicList = (PullToRefreshListView) findViewById(R.id.lv_topiclist);
		lvTopicList.setOnItemClickListener(this);
		// Pulling the list down reloads with isRefresh true, which replaces topicList instead of
		// appending to it.
		lvTopicList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadTopicList();
			}
			
		});
		
		// The "fast_scroll" preference, false when unset, turns on fast scrolling and list focus
		// together.
		boolean isScroll = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fast_scroll", false);
	    lvTopicList.setFastScrollEnabled(isScroll);
	    lvTopicList.setFocusable(isScroll);
		lvSerchlist = (ListView) findViewById(R.id.lv_serchlist);
		lvSerchlist.setOnItemClickListener(this);
		
		topicAdapter = new TopicListAdapter(this, tempTopicList);
		searchAdapter = new TopicListAdapter(this, searchList, highlight);
		
		lvTopicList.setAdapter(topicAdapter);
		// Any scroll state change on either list hides the soft keyboard that the search box
		// opened.
		lvTopicList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				
			}
		});
		lvSerchlist.setAdapter(searchAdapter);
		lvSerchlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),0);
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Shows the pull-to-refresh header and jumps to the top before starting a refreshing load; the
	 * refresh icon calls this.
	 */
	public void reload() {
		lvTopicList.setRefreshing();
		lvTopicList.setSelection(0);
		reloadTopicList();
	}
	
	/**
	 * Calls made while a task runs are dropped, not queued. params is copied into a fresh list, so
	 * a null argument becomes an empty list and later changes to the caller's list don't reach the
	 * task.
	 */
	public void loadTopicList(boolean isRefresh, List<NameValuePair> params) {
		if (taskTopicListFree) {
			this.isRefresh = isRefresh;
			topticListTask = new TopticListTask(this);
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			if (params != null) {
				_params.addAll(params);
			}
			// execute runs onPreExecute, and so startLoadTopicList, on this thread before it
			// returns, which closes the guard above at once.
			topticListTask.execute(_params);
		}
	}
	
	public void loadTopicList() {
		loadTopicList(false, null);
	}
	
	public void reloadTopicList() {
		loadTopicList(true, null);
	}
	
	/**
	 * Ends each task, whether it finished or was cancelled, except on the code 13 path where the
	 * activity closes; it reopens the guard that loadTopicList checks.
	 */
	protected void finishLoadTopicList() {
		// The first completed load hides the centre spinner and stores the topics with isBackup
		// false; later loads skip this block.
		if (isFirstLoading) {
			isFirstLoading = false;
			ll_middle_waiting.setVisibility(View.GONE);
			saveHotTopicCache(false);
		}
		
		if (isRefreshRight) {
			iv_refresh.setVisibility(View.VISIBLE);
			pb_waiting.setVisibility(View.GONE);
		}
		
		// A refresh also closes the pull-to-refresh header and stores topicList again with
		// isBackup true; after a failed refresh topicList is null and nothing is stored.
		if (isRefresh) {
			lvTopicList.onRefreshComplete();
			saveHotTopicCache(true);
		}
		isRefresh = false;
		taskTopicListFree = true;
	}
	
	/**
	 * Runs from onPreExecute on the UI thread: it shows the centre spinner only for the first load
	 * and swaps the refresh icon for a progress bar.
	 */
	protected void startLoadTopicList() {
		if (isFirstLoading) 
			ll_middle_waiting.setVisibility(View.VISIBLE);
		
		if (isRefreshRight) {
			iv_refresh.setVisibility(View.GONE);
			pb_waiting.setVisibility(View.VISIBLE);
		}
		
		taskTopicListFree = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For topType 0 the chosen name is returned wrapped as "#name#" with result code TOPIC_OK,
		// and the activity closes. For topType 1 the topic's posts are opened.
		if(topType == 0){
			Intent data = new Intent(this, EditorActivity.class);
			String topicok = "";
			if(parent == lvTopicList){
				topicok = "#"+ tempTopicList.get(position).topicName +"#";
			}else if(parent == lvSerchlist){
				topicok = "#"+ searchList.get(position).topicName+"#";
			}
			data.putExtra("topicok", topicok);
            setResult(EditorActivity.TOPIC_OK, data);
            finish();
		}else if(topType == 1){
			if(parent == lvTopicList){
				Utils.showTopicMBlogList(this, tempTopicList.get(position));
			}else if(parent == lvSerchlist){
				Utils.showTopicMBlogList(this,searchList.get(position));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == btcancle) {
			finish();
		}else if (v == btnSearchClear) {
			tvSearch.setText("");
		}else if (v == iv_refresh) {
			reload();
		}
	}
	
	/**
	 * Loads topics into topicList off the UI thread, then sorts and publishes them and reports the
	 * result code on the UI thread.
	 */
	class TopticListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
		private Context context;
		
		public TopticListTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			int nRet = 0;
			List<NameValuePair> _params = params.length > 0 ? params[0] : null;
			boolean hasCache = false;
			
			// The cache is read only while nothing is loaded, and only on the first load does a
			// non-empty cache stand in for the network with code 200.
			if (topicList == null) {
				loadHotTopicCache();
				if (isFirstLoading && topicList != null && topicList.topics.size() > 0) {
					nRet = 200;
					hasCache = true;
				}
			}
			
			if (!hasCache) {
				HotTopicDataSource dataSource = Controller.getInstance(context).getHotTopicList(_params);
				nRet = dataSource.code;
				if (nRet == 200) {
					// When topics are already held and this is not a refresh, the new batch is
					// appended and the paging fields are updated; otherwise the response replaces
					// topicList.
					if (topicList != null && topicList.topics.size() >= 1 && !isRefresh) {
						topicList.page_next = dataSource.list.page_next;
						topicList.page = dataSource.list.page;
						topicList.iTotalNum = dataSource.list.iTotalNum;
						topicList.topics.addAll(dataSource.list.topics);
					} else {
						topicList = null;
						topicList = dataSource.list;
					}
				} else if (nRet == 400) {
					if (isRefresh) 
						topicList = null;
				} else if (nRet == 600){
					if (isRefresh) {
						topicList = null;
					}
				}
			}
			
			return nRet;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			int nRet = result;
			// A success that holds no topics is handled as code 400, which shows nothing and
			// raises no toast.
			if (nRet == 200 && topicList.topics.size() < 1) {
				nRet = 400;
			}
			
			if (nRet == 200) {
				// Sorting compares the Utils.getPingYin spelling of each name; the result is then
				// copied into tempTopicList, so the adapter's list changes only here on the UI
				// thread.
				Collections.sort(topicList.topics, new Comparator<Topic>() {
					@Override
					public int compare(Topic topic1, Topic topic2) {
						return Utils.getPingYin(topic1.topicName).compareTo(Utils.getPingYin(topic2.topicName));
					}
				});
				tempTopicList.clear();
				tempTopicList.addAll(topicList.topics);
				topicAdapter.setTopicList(tempTopicList);
				topicAdapter.notifyDataSetChanged();
				// Stores the result with isBackup true, whether it came from the cache or the
				// network.
				saveHotTopicCache(true);
			} else if (nRet == 400) {
				
			} else if (nRet == 600){
				Utils.showToast(HotTopicListActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			} else if (nRet == 12) {
				Utils.showToast(HotTopicListActivity.this, R.string.ip_is_invalid, Toast.LENGTH_LONG);
			} else if (nRet == 13) {
				// Code 13 shows token_failure, opens SwitchUserActivity and finishes, and the
				// check below then skips finishLoadTopicList.
				Utils.showToast(HotTopicListActivity.this, R.string.token_failure, Toast.LENGTH_SHORT);
				Intent intent = new Intent(HotTopicListActivity.this, SwitchUserActivity.class);
				startActivity(intent);
				finish();
			}
			
			if (nRet != 13) 
				finishLoadTopicList();
		}
		
		@Override
		protected void onPreExecute() {
			startLoadTopicList();
		}
		
		@Override
		protected void onCancelled() {
			// A cancelled task still reopens the loading guard; without this, loadTopicList would
			// ignore every later call.
			finishLoadTopicList();
		}
	}
	
	protected void saveHotTopicCache(boolean isBackup) {
		// A failed refresh leaves topicList null: the topics stored before stay.
		if (topicList != null)
			DataCache.getInstance(this).save("topic_week", topicList, isBackup);
	}
	
	protected void loadHotTopicCache() {
		// Reads the same "topic_week" key in both modes; this runs on the task's background
		// thread.
		topicList = (TopicList) DataCache.getInstance(this).load("topic_week");
	}

}

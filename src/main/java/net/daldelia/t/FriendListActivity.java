/*
 * Lets the user pick friends: either as @-mentions returned to EditorActivity, or, when the
 * FRIEND_TYPE extra is non-zero, as one friend whose private-message view is opened. onCreate
 * builds the views and starts MemberListTask. That task takes the friend list from the "my_friend"
 * cache or else from Controller, then on the UI thread sorts it, marks every uid unselected and
 * shows the often-contacts list in front of it. Typing fills a second list with matches and
 * highlight ranges. Picking a row toggles a small head view in a strip through addHead. A used
 * contact moves to the front of the often list, which is saved under a key chosen by friendType.
 */
package net.daldelia.t;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daldelia.t.adapter.AtFriendListAdapter;
import net.daldelia.t.adapter.MyFloatListAdapter;
import net.daldelia.t.cache.DataCache;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.FriendListDataSource;
import net.daldelia.t.models.Friend;
import net.daldelia.t.models.FriendList;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Utils;
import net.daldelia.t.view.MyLetterListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private Button btcancle;
	private Button btnSearchClear;
	private AutoCompleteTextView tvSearch;
	private ListView lvfriend;
	private ListView lvserch;
	private LinearLayout ll_friendlist;
	private Button bt_friendlist_complete;
	/**
	 * Read once from the intent extra, defaulting to 0. Type 0 enables multi-select and the
	 * chosen-heads strip; any other value hides the strip and opens a private-message view on tap.
	 */
	private int friendType;// 0 为@   1 为私信
	
	private MyLetterListView alphaView;
	 
	private LayoutInflater inflater;
	/**
	 * handleMessage ignores every message; this main-thread Handler is only passed to the adapters
	 * and to Utils.setSmallPhoto.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

		}
	};
	/**
	 * Number of heads in the strip. addHead moves it in step with selectNickList and shows it on
	 * the complete button.
	 */
	private int seleceCount=0;
	
	private FriendList friendList;			// 好友列表
	private List<Friend> oftenFriendList;			// 常用联系人列表
	/**
	 * Rows shown by lvfriend: the often contacts first, then all friends. A friend can therefore
	 * appear twice, and lvfriend positions index this list.
	 */
	private List<Friend> tempFriendList;			// 好友列表列表
	/**
	 * Nicks in selection order. When two selected friends share a nick, the same string appears
	 * twice and removal drops the first equal one.
	 */
	private List<String> selectNickList;			// 选中好友列表
	/**
	 * Maps each selected uid to its head view in ll_friendlist; its keys are the current
	 * selection.
	 */
	private Map<String,View> viewMap;			// view列表
	private List<Friend> searchList;			// 搜索列表
	/**
	 * Parallel to searchList: entry i is "start#end" of the match that added searchList entry i.
	 */
	private List<String> highlight;			// 搜索高亮位置
	/**
	 * Shared with friendAdapter; true means selected. onPostExecute sets every loaded uid to
	 * false.
	 */
	private Map<String,Boolean> cheakState;			// 好友选择状态表
	private AtFriendListAdapter friendAdapter;
	private AtFriendListAdapter searchAdapter;
	
	private LinearLayout llfriendchoose;
	private String uid;
	private MemberListTask memberListTask;	// 好友列表异步任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_list_activity);
		Intent intent = getIntent();
		this.friendType = intent.getIntExtra("net.daldelia.t.action.FRIEND_TYPE", 0);

		this.uid = AccountUtils.get(this).uid;
		this.oftenFriendList	= new ArrayList<Friend>();
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tempFriendList=new ArrayList<Friend>();
		this.viewMap=new HashMap<String, View>();
		this.searchList=new ArrayList<Friend>();
		this.selectNickList=new ArrayList<String>();
		this.highlight=new ArrayList<String>();
		init();
		loadFriendList();
	
	}
	private void init()
	{
		this.btcancle=(Button) findViewById(R.id.bt_friendlist_cancle);
		this.btcancle.setOnClickListener(this);
		this.tvSearch=(AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);
		this.tvSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s != null && !s.toString().trim().equals("")){
					lvserch.setVisibility(View.VISIBLE);
					searchList.clear();
					highlight.clear();
					// Before the list has loaded, or after a failed load, friendList is null and nothing
					// is matched.
					for(int i=0;friendList != null && i<friendList.listFriend.size();i++){
						String nick = "";
						Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
						Matcher m = p.matcher(s.toString());
						if(m.find()){
							nick = friendList.listFriend.get(i).nick;
						}else{
							nick = Utils.cn2FirstSpell(friendList.listFriend.get(i).nick);
						}
						// The lowercased query is quoted, so '.' or '*' match literally. Each
						// occurrence adds the friend once more: the query "a" against "aba" adds
						// two rows, with highlights 0#1 and 2#3.
						p	= Pattern.compile(Pattern.quote(s.toString().toLowerCase()));
						m = p.matcher(nick);
						while(m.find()){
							searchList.add(friendList.listFriend.get(i));
							int start = m.start();
							int end = m.end();
							highlight.add(start + "#" + end);
						}
					}
					searchAdapter.setSearchList(searchList,highlight);
					searchAdapter.notifyDataSetChanged();
				}else{
					lvserch.setVisibility(View.GONE);
				}
			}
		});
		this.btnSearchClear = (Button) findViewById(R.id.btnSearchClear);
		btnSearchClear.setOnClickListener(this);
		this.llfriendchoose=(LinearLayout)findViewById(R.id.ll_friend_chooce);
		if(friendType!=0)
		{
			llfriendchoose.setVisibility(View.GONE);
		}
		this.ll_friendlist=(LinearLayout) findViewById(R.id.ll_friendlist);
		this.bt_friendlist_complete=(Button) findViewById(R.id.bt_friendlist_complete);
		this.bt_friendlist_complete.setOnClickListener(this);
		this.lvfriend=(ListView) findViewById(R.id.lv_friendlist);
		this.lvfriend.setOnItemClickListener(this);
		this.lvfriend.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change hides the soft keyboard raised by the search box;
				// lvserch below does the same.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		this.lvserch=(ListView) findViewById(R.id.lv_serchlist);
		this.lvserch.setOnItemClickListener(this);
		this.lvserch.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		alphaView=(MyLetterListView)findViewById(R.id.friend_alphaView);
		alphaView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		this.cheakState=new HashMap<String, Boolean>();
		// lvfriend's adapter gets the selection map, while lvserch's adapter gets the highlight
		// list; both start on the activity's own lists.
		this.friendAdapter=new AtFriendListAdapter(FriendListActivity.this, handler, tempFriendList, cheakState,friendType);
		this.searchAdapter=new AtFriendListAdapter(FriendListActivity.this, handler, searchList, highlight,friendType);
		this.lvfriend.setAdapter(friendAdapter);
		this.lvserch.setAdapter(searchAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Sends the current account's uid as the only parameter; results are applied in
	 * MemberListTask.onPostExecute.
	 */
	private void loadFriendList()
	{
		memberListTask = new MemberListTask(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("uid",this.uid));
		memberListTask.execute(param);
	}
	
	@Override    
	public void onClick(View v) {
		if(v==btcancle)
		{
			finish();
		}
		else if(v==bt_friendlist_complete)
		{
			Intent intent=new Intent(this, EditorActivity.class);
			// Builds the text for the editor: selecting "Li" then "Wu" gives "@Li @Wu " with a
			// trailing space.
			StringBuilder builder=new StringBuilder();
			for(String nick:selectNickList){
				builder.append("@"+nick+" ");
			}
			// Each selected friend is moved to the front of the often list, and the cache is saved
			// after each move. Keys come in HashMap order, not selection order, and that order
			// decides their final order; only the first matching row in tempFriendList is used.
			for(String key:viewMap.keySet())
			{
				for(int i=0;i<tempFriendList.size();i++)
				{
					if(tempFriendList.get(i).uid.equals(key))
					{
						oftenFriendList.remove(tempFriendList.get(i));
						oftenFriendList.add(0,tempFriendList.get(i));
						saveOftenCache(true);
						break;
					}
				}
			}
			 intent.putExtra("atok", builder.toString());
			 // The editor reads the mentions from the "atok" extra under result code AT_FRIEND_OK.
			 setResult(EditorActivity.AT_FRIEND_OK, intent);
			 finish();
		}
		else if(v==this.btnSearchClear)
		{
			tvSearch.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==lvfriend){
			// position indexes tempFriendList, whose often-contact rows come first.
			Friend f=tempFriendList.get(position);
			if(friendType==0) addHead(f);
			else {
				this.finish();
				Utils.showPmDetailList(this, f.nick, f.uid);
			}
		}else if(parent==lvserch){
			// The search pick moves to the front of the often list and the list is saved. The
			// shown list is then rebuilt as often contacts followed by all friends.
			tempFriendList.clear();
			oftenFriendList.remove(searchList.get(position));
			oftenFriendList.add(0,searchList.get(position));
			saveOftenCache(true);
			tempFriendList.addAll(this.friendList.listFriend);
			tempFriendList.addAll(0, oftenFriendList);
			lvserch.setVisibility(View.GONE);
			// Clearing the box runs afterTextChanged, which only hides lvserch and leaves
			// searchList intact. The searchList.get(position) calls below therefore still see the
			// tapped friend.
			tvSearch.setText("");
			if(friendType==0) {
				// Only adds: a friend already selected stays selected when picked from search,
				// whereas a tap in the main list toggles.
				if(!cheakState.get(searchList.get(position).uid)) addHead(searchList.get(position));
			}
			else {
				Utils.showPmDetailList(this, searchList.get(position).nick, searchList.get(position).uid);
			}
			
			friendAdapter.setFriendList(tempFriendList, cheakState);
			friendAdapter.setOftenCount(oftenFriendList.size());
			friendAdapter.notifyDataSetChanged();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),0);
		}
	}
	
	/**
	 * Jumps lvfriend to the position that friendAdapter.alphaIndexer holds for the touched letter;
	 * a blank letter or a letter with no entry is ignored.
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s) {
			if (s != null && s.trim().length() > 0) {
				if (friendAdapter.alphaIndexer.get(s) != null) {
					int position = friendAdapter.alphaIndexer.get(s);
					lvfriend.setSelection(position);
				}
			}
		}
		
	}
	
	/**
	 * Toggles one friend's selection and keeps cheakState, viewMap, selectNickList, the head strip
	 * and seleceCount in step.
	 */
	private void addHead(Friend f){
				// An often contact who is no longer a friend has no state entry yet: unselected.
				if (!Boolean.TRUE.equals(cheakState.get(f.uid))) {
					cheakState.put(f.uid, true);
					View headView = inflater.inflate(R.layout.select_at_head, null);
					ImageView hImage= (ImageView) headView.findViewById(R.id.iv_select_at);
					TextView hText=(TextView) headView.findViewById(R.id.tv_select_at);
					Utils.setSmallPhoto(this, f.face, f.face, hImage, this.handler, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							dp2px(45), dp2px(45));
					// Margins are raw pixels, while width and height go through dp2px.
					layoutParams.setMargins(10, 10, 10, 10);
					headView.setLayoutParams(layoutParams);
					headView.setTag(f.uid);
					// Tapping a head scrolls lvfriend to the first row with that uid. When the
					// friend is in both sections, that is the often-contacts row.
					headView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int i = 0; i < tempFriendList.size(); i++) {
								if (tempFriendList.get(i).uid.equals(v.getTag().toString())) {
									lvfriend.setSelection(i);
									break;
								}
							}
						}
					});
					try {
						// Nicks over 6 bytes in GBK are cut at the length MyFloatListAdapter.trimGBK returns
						// and end with "...".
						if(f.nick.getBytes("gbk").length>6){
							int len=MyFloatListAdapter.trimGBK(f.nick.getBytes("gbk"),6);
							hText.setText(f.nick.substring(0, len-1)+"...");
						}else{
							hText.setText(f.nick);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					viewMap.put(f.uid, headView);
					selectNickList.add(f.nick);
					ll_friendlist.addView(headView);
					seleceCount++;
					bt_friendlist_complete.setText("完成"+seleceCount);
				}else{
					// Deselecting removes the first equal nick string, the head view found by uid,
					// and the count.
					selectNickList.remove(f.nick);
					ll_friendlist.removeView(viewMap.remove(f.uid));
					cheakState.put(f.uid, false);
					seleceCount--;
					bt_friendlist_complete.setText("完成"+seleceCount);
				}
				friendAdapter.notifyDataSetChanged();
	}
	/**
	 * Rounds to the nearest pixel: 45 dp at density 1.5 gives 67.5 + 0.5 = 68.0, so 68; at density
	 * 2.0 it gives 90.5, cast down to 90.
	 */
	private int dp2px(int dp)
	{
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	protected void loadFriendCache()
	{
		this.friendList = (FriendList)DataCache.getInstance(this).load("my_friend");//从缓存中拿到数据
	}
	
	/**
	 * The key depends on friendType, so the mention and message pickers keep separate often lists.
	 * A null result is replaced with an empty list in onPostExecute.
	 */
	protected void loadOftenCache()
	{
		if(this.friendType==0) this.oftenFriendList = (List<Friend>)DataCache.getInstance(this).load("often_friend");//从缓存中拿到数据
		else this.oftenFriendList = (List<Friend>)DataCache.getInstance(this).load("often_friend_nocheack");
	}
	
	protected void saveMyFriendCache(boolean bAuto)
	{
		DataCache.getInstance(this).save("my_friend", this.friendList, bAuto);
	}
	
	protected void saveOftenCache(boolean bAuto)
	{
		if(friendType==0) DataCache.getInstance(this).save("often_friend", oftenFriendList, bAuto);//把数据写入缓存中 
		else DataCache.getInstance(this).save("often_friend_nocheack", oftenFriendList, bAuto);
	}
	
	class MemberListTask extends AsyncTask<List<NameValuePair>, Void, Integer>
	{
		private Context context;
		/**
		 * Always requests the follow list type from Controller.
		 */
		private ApiUtils.FriendListType listType = ApiUtils.FriendListType.FriendListTypeFollow;
		
		public MemberListTask(Context context)
		{
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> param = null;
			int code = 0;
			if(params.length > 0)
				param = params[0];
			
			boolean bCacheOk = false;
			// The cache is tried only while no list is held, and it counts only when it is
			// non-empty; an empty cached list falls through to the network.
			if(friendList == null)
			{
				loadFriendCache();//加载缓存
				if(friendList!=null && (friendList.listFriend.size()>0))
				{
					loadOftenCache();
					bCacheOk = true;
					code = 200;
				}
			}
			
			if(!bCacheOk) 
			{
				// The often list is kept apart from the friend cache, so it is read here too.
				loadOftenCache();
				FriendListDataSource dataSource = Controller.getInstance(this.context).getFriendList(listType, param);
				code = dataSource.code;
				System.out.println("AA--------"+code);
				if(code == 200)
				{
					// A held non-empty list gets the fetched friends appended and takes its page
					// fields from the response; otherwise the response list replaces it.
					if(friendList!=null && (friendList.listFriend.size()>=1))
					{
						friendList.page_next = dataSource.friendList.page_next;
						friendList.page = dataSource.friendList.page;
						friendList.iTotalNum = dataSource.friendList.iTotalNum;
						friendList.listFriend.addAll(dataSource.friendList.listFriend);
					}
					else
					{
						friendList = null;
						friendList = dataSource.friendList;
					}
				}
				else if(code == 400)
				{
					friendList = null;
				}
				else if(code == 600)
				{
					friendList = null;
				}
			}
			return code;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			int code = result.intValue();
			// A successful but empty list is handled as 400, which shows nothing.
			if(code == 200 && friendList.listFriend.size()<1)
				code = 400;
			if(code == 200)
			{
				// Sorted by comparing the strings Utils.getPingYin returns for each nick.
				Collections.sort(friendList.listFriend,new Comparator<Friend>() {
					@Override
					public int compare(Friend object1, Friend object2) {
						return Utils.getPingYin(object1.nick).compareTo(Utils.getPingYin(object2.nick));
					}
				});
				// Every loaded uid starts unselected; the search click unboxes this entry, so it has
				// to exist.
				for(int i=0;i<friendList.listFriend.size();i++){
					cheakState.put(friendList.listFriend.get(i).uid, false);
				}
				// tempFriendList is appended to, not cleared. The often list goes in front, its
				// size goes to the adapter through setOftenCount, and the sorted list is written
				// back under "my_friend".
				tempFriendList.addAll(friendList.listFriend);
				if(oftenFriendList==null) oftenFriendList=new ArrayList<Friend>();
				tempFriendList.addAll(0,oftenFriendList);
				friendAdapter.setOftenCount(oftenFriendList.size());
				friendAdapter.setFriendList(tempFriendList, cheakState);
				friendAdapter.notifyDataSetChanged();
				saveMyFriendCache(true);
			}
			else if(code == 400)
			{
				
			}
			else if(code == 600)
			{
				// Only code 600 shows a message, the error_600 toast; 400 and other codes show
				// nothing.
				Utils.showToast(FriendListActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			}
		}
		
		@Override
		protected void onCancelled()
		{
		}
	}
	
}

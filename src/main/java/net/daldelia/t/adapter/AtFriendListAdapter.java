/*
 * Backs a friend-picker list in one of two modes, chosen by which constructor runs: a full friend
 * list with optional multi-select check marks and first-letter section headers, or a search result
 * list whose nicknames get a red highlighted span. Whenever both lists are set, the friends list
 * takes precedence over the search list in getCount, getItem and getView. getCount must run before
 * getItem, because it records the size that getItem checks positions against. While rows are
 * bound, getView fills alphaIndexer with header positions and starts avatar loads that all share
 * one default portrait bitmap.
 */
package net.daldelia.t.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.daldelia.t.R;
import net.daldelia.t.data.param.ImageDownloadParam;
import net.daldelia.t.models.Friend;
import net.daldelia.t.utils.AppDirHelper;
import net.daldelia.t.utils.AsynImageLoader;
import net.daldelia.t.utils.Utils;

public class AtFriendListAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private List<String> highlight; // 要高亮接口过滤字符
	private List<Friend> friends;   // 好友列表
	/**
	 * Each constructor sets only one of friends and searchList and leaves the other null; that
	 * null check is what picks the mode.
	 */
	private List<Friend> searchList;
	/**
	 * The first oftenCount rows of friends are frequent contacts grouped under a single header;
	 * rows after them get letter headers.
	 */
	private int oftenCount;   // 常用联系人数量
	/**
	 * Size cached by getCount and read by getItem.
	 */
	private int m_listCount = 0;
	/**
	 * Any value other than 0 hides the check mark image.
	 */
	private int friendType; // 0表示多选

	// 多选列表的checkbox选择状态
	private Map <String, Boolean> cheakState;
	/**
	 * Maps a header letter, or "常" for the frequent-contact group, to the row where that header
	 * was last shown; only rows already bound have entries.
	 */
	public Map<String, Integer> alphaIndexer;

	private AsynImageLoader authorAsynLoader;
	private Bitmap bitmapDefaultAuthor;

	// 多选
	public AtFriendListAdapter(Context context, Handler handler,
			List<Friend> friends, Map<String, Boolean> cheakState, int friendType)	{
		this.context = context;
		this.handler = handler;
		this.friends = friends;
		this.cheakState = cheakState;
		this.friendType = friendType;
		this.alphaIndexer = new HashMap<String, Integer>();
		this.authorAsynLoader = new AsynImageLoader(handler);
		this.bitmapDefaultAuthor = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.portrait);
	}

	// 搜索结果
	public AtFriendListAdapter(Context context, Handler handler, List<Friend> searchList, List<String> highlight, int friendType)	{
		this.context = context;
		this.handler = handler;
		this.searchList = searchList;
		this.highlight = highlight;
		this.friendType = friendType;
		this.alphaIndexer = new HashMap<String, Integer>();
		this.authorAsynLoader = new AsynImageLoader(handler);
		this.bitmapDefaultAuthor = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.portrait);
	}

	/**
	 * 释放默认头像及异步加载器所持有的BitmapCache
	 */
	public void releaseAuthorCache() {
		// Call only once rows are no longer bound, since getView still passes this bitmap to the
		// loader as the default image.
		this.bitmapDefaultAuthor.recycle();
		this.authorAsynLoader.releaseBitmapCache();
	}

	// 提供外部接口以修改数据源
	public void setFriendList(List<Friend> friends, Map<String, Boolean> cheakState) {
		this.friends = friends;
		this.cheakState = cheakState;
	}

	public void setSearchList(List<Friend> searchList, List<String> highlight) {
		this.searchList = searchList;
		this.highlight = highlight;
	}

	/**
	 * 用于记录常用联系人数量
	 */
	public void setOftenCount(int count) {
		// Set it before rows are bound so the headers land on the right rows.
		this.oftenCount = count;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (null != this.friends) {
			this.m_listCount = this.friends.size();
			if (this.m_listCount > 0) {
				count = this.m_listCount;
			}
		} else if (null != this.searchList) {
			this.m_listCount = this.searchList.size();
			if (this.m_listCount > 0) {
				count = this.m_listCount;
			}
		}
		return count;
	}

	@Override
	public Friend getItem(int position) {
		Friend friend = null;
		// Positions at or past the size cached by the last getCount return null.
		if (position < this.m_listCount) {
			if (null != this.friends) {
				friend = friends.get(position);
			} else if (null != this.searchList) {
				friend = searchList.get(position);
			}
		}
		return friend;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.friend_list_item, null);

			FriendViewHolder holder = new FriendViewHolder();
			holder.tvNick = (TextView) view.findViewById(R.id.tv_friendlist_name);
			holder.ivAuthor = (ImageView) view.findViewById(R.id.ivAuthor);
			holder.ivVipPic = (ImageView) view.findViewById(R.id.ivVipPic);
			holder.ivCheack = (ImageView) view.findViewById(R.id.ivFirstCustomization);
			holder.tvAlpha = (TextView) view.findViewById(R.id.tv_friendlist_first);
			view.setTag(holder);
		}

		FriendViewHolder holder = (FriendViewHolder) view.getTag();
		Friend friend = getItem(position);

		if(null != this.friends) {
			if(this.friendType == 0) {
				// An often contact who is no longer a friend may have no entry: unselected.
				if(Boolean.TRUE.equals(this.cheakState.get(friend.uid))) {
					holder.ivCheack.setImageDrawable(this.context.getResources().getDrawable(R.drawable.selected));
				} else {
					holder.ivCheack.setImageDrawable(this.context.getResources().getDrawable(R.drawable.select));
				}
			} else {
				holder.ivCheack.setVisibility(View.GONE);
			}

			String currentFirstSpell = Utils.converterToFirstSpell(friend.nick).substring(0,1).toUpperCase();
			// The blank default never equals a letter, so the first row after the frequent group
			// always opens a section.
			String previousFirstSpell = " ";
			if(position - 1 >= this.oftenCount) {
				Friend previous = getItem(position - 1);
				previousFirstSpell = Utils.converterToFirstSpell(previous.nick).substring(0, 1).toUpperCase();
			}
			// With oftenCount 3, row 0 shows the frequent-contact header and rows 1 and 2 show
			// none. Row 3 compares against the blank default and gets its own letter header. Row 4
			// gets a header only if its letter differs from row 3's.
			if(position < this.oftenCount) {
				if(position == 0) {
					holder.tvAlpha.setVisibility(View.VISIBLE);
					holder.tvAlpha.setText("常用联系人");
					alphaIndexer.put("常", position);
				} else {
					holder.tvAlpha.setVisibility(View.GONE);
				}
			} else {
				if(!previousFirstSpell.equals(currentFirstSpell)) {
					holder.tvAlpha.setVisibility(View.VISIBLE);
					holder.tvAlpha.setText(currentFirstSpell);
					alphaIndexer.put(currentFirstSpell, position);
				} else {
					holder.tvAlpha.setVisibility(View.GONE);
				}
			}

			holder.tvNick.setText(friend.nick);
		} else if(null != this.searchList) {
			holder.ivCheack.setVisibility(View.GONE);
			SpannableStringBuilder builder = new SpannableStringBuilder(friend.nick);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			// Each highlight entry holds two offsets written as "start#end", parsed as integers
			// and matched to the row by position; the red span covers the nickname from start up
			// to but not including end.
			builder.setSpan(redSpan, Integer.parseInt(this.highlight.get(position).split("#")[0]),
					Integer.parseInt(this.highlight.get(position).split("#")[1]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvNick.setText(builder);
		}

		// == START == 异步加载用户头像
		String authorPath = AppDirHelper.getNetInstance(context).getAuthorPath(friend.uid, 101);
		ImageDownloadParam param = new ImageDownloadParam(friend.face, authorPath, friend.uid, 3600 * 24 * 3L);
		this.authorAsynLoader.loadBitmap(param, holder.ivAuthor, this.bitmapDefaultAuthor);
		// == END ==
		String vipUrl = friend.vip_pic;
		// A null vip_pic hides the badge; rows are reused, so visibility has to be set on every
		// bind.
		if(vipUrl == null) {
			holder.ivVipPic.setVisibility(View.GONE);
		} else {
			Utils.setVipImage(context, vipUrl, vipUrl, holder.ivVipPic, handler);
			holder.ivVipPic.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Child views cached in the row tag so reused rows skip the findViewById lookups.
	 */
	public class FriendViewHolder {
		ImageView ivAuthor;
		TextView tvAlpha;
		ImageView ivCheack;
		TextView tvNick;
		ImageView ivVipPic;
	}
}

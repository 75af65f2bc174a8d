/*
 * Lists comments on a microblog post, with an extra "more" row after the last comment when the
 * loaded page is not the final one. Two view types keep comment rows and the more row from being
 * recycled into each other. The content font size is read from preferences at construction and can
 * be changed later through setContentFontSize. The more row that was most recently created or
 * bound is exposed through viewMore so other code can reach it.
 */
package net.daldelia.t.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.daldelia.t.R;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.models.MBlogList;
import net.daldelia.t.utils.MBlogHelper;
import net.daldelia.t.utils.Utils;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private MBlogList mblogs = null;
	/**
	 * Replaced each time the more row is created or rebound.
	 */
	public View viewMore; // more底部视图

	private Bitmap headbitmapDefault; // 博主默认头像
	private float fontSizeContent;

	/**
	 * Comment count cached by getCount; getItemViewType and getItem compare positions against it.
	 */
	private int m_listCount = 0;
	private int moreResId = R.layout.more_list_item_view;

	private final int TYPE_MBLOG_ITEM = 0;
	private final int TYPE_MORE_ITEM = 1;
	private final int VIEW_TYPE_COUNT = 2;

	// ==START==构造函数
	public CommentAdapter(Context context, Handler handler, MBlogList mblogs) {
		super();
		this.context = context;
		this.handler = handler;
		this.mblogs = mblogs;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		// Defaults to 15 when the preference has not been stored.
		fontSizeContent = preferences.getFloat("mblog_font_size", 15.0f);
		headbitmapDefault = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.portrait);
	}

	public void setMBlogList(MBlogList mblogs) {
		this.mblogs = mblogs;
	}

	public void setMoreResId(int resId) {
		this.moreResId = resId;
	}

	public void setContentFontSize(float currentSize) {
		this.fontSizeContent = currentSize;
	}

	// ==END==
	@Override
	public int getCount() {
		int count = 0;
		if (null != mblogs) {
			m_listCount = this.mblogs.listMBlog.size();
			if (m_listCount > 0) {
				// Example: 10 comments with page 1 and page_next 2 give a count of 11, and
				// position 10 is the more row; with page_next equal to page the count stays 10.
				if (mblogs.page_next > mblogs.page) { // 当前获得的数据页面可以还有下一页时，显示more栏目
					count = m_listCount + 1;
				} else {
					count = m_listCount;
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		// The more row sits at position m_listCount, so it yields null here.
		if (position < m_listCount) {
			object = this.mblogs.listMBlog.get(position);
		}
		return object;
	}

	@Override
	public int getItemViewType(int position) {
		int itemType = TYPE_MBLOG_ITEM; // 默认显示type0
		// The more row is the one position just past the comments.
		if (position == m_listCount) {
			itemType = TYPE_MORE_ITEM; // 显示more，则为type1
		}
		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		View view = convertView;
		if (null == view) {
			switch (type) {
			case TYPE_MBLOG_ITEM:
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.comment_adapter_item,
						null);

				MBlogViewHolder mholder = new MBlogViewHolder();
				mholder.iv_vipPic = (ImageView) view
						.findViewById(R.id.iv_commentVipPic);
				mholder.iv_face = (ImageView) view
						.findViewById(R.id.iv_commentFace);
				mholder.tv_nick = (TextView) view
						.findViewById(R.id.tv_commentNick);
				mholder.tv_content = (TextView) view
						.findViewById(R.id.tv_commentContext);
				mholder.tv_time = (TextView) view
						.findViewById(R.id.tv_commentAddTime);
				view.setTag(mholder);
				break;
			case TYPE_MORE_ITEM:
				layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(moreResId, null);

				// more item holder
				MoreItemViewHolder holder_more = new MoreItemViewHolder();
				holder_more.tvMore = (TextView) view.findViewById(R.id.tvMore);
				holder_more.pbMoreWait = (ProgressBar) view
						.findViewById(R.id.pbMoreWait);
				view.setTag(holder_more);

				viewMore = view;
				// A freshly inflated more row is returned here without the binding below.
				return view;
			default:
				break;
			}
		}

		switch (type) {
		case TYPE_MBLOG_ITEM:
			MBlogViewHolder holder = (MBlogViewHolder) view.getTag();
			MBlog mblog = (MBlog) getItem(position);

			// 头像
			String faceUrl = mblog.face;
			Utils.setSmallHeadImage(context, faceUrl, faceUrl,
					holder.iv_face, handler, headbitmapDefault);
			// 添加监听器：为用户头像添加用户信息查看功能
			holder.iv_face.setTag(mblog.uid);
			// The uid travels in the view tag, so the click handler reads the user of the current
			// row even after the row is recycled.
			holder.iv_face.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uid = (String) v.getTag();
					Utils.showUserInfo(context, uid);
				}
			});

			String vipUrl = mblog.vip_pic;
			if (vipUrl == null) {
				holder.iv_vipPic.setVisibility(View.GONE);
			} else {
				Utils.setVipImage(context, vipUrl, vipUrl, holder.iv_vipPic, handler);
				holder.iv_vipPic.setVisibility(View.VISIBLE);
			}

			holder.tv_nick.setText(mblog.nick);
			// 内容
			String content = mblog.raw_content;
			MBlogHelper helper = MBlogHelper.getInstance(context);
			Spannable spannable = helper.highlightContent(content);
			holder.tv_content.setText(spannable);
			holder.tv_content.setTextSize(fontSizeContent);
			holder.tv_content.setLinkTextColor(context.getResources().getColor(R.color.mblog_link));

			//时间
			String mtime = mblog.addtime;
			holder.tv_time.setText(Utils.formatDate(mtime, context));
			// addtime is parsed as epoch milliseconds to compare with the current clock; a
			// non-numeric value makes parseLong throw.
			long dateTime = Long.parseLong(mtime);
			long nowTime = System.currentTimeMillis();
			long between = nowTime - dateTime;
			ColorStateList timeColor;
			// Example: a comment posted 30 minutes ago gives between 1,800,000, which is under
			// 3,600,000, so it gets the highlight colour.
			if (between < 3600 * 1000) {// 1小时内的微博高亮显示
				timeColor = context.getResources().getColorStateList( R.color.highlight_time);
			} else {
				timeColor = context.getResources().getColorStateList( R.color.time);
			}
			holder.tv_time.setTextColor(timeColor);
			break;
		case TYPE_MORE_ITEM:
			// more item holder
			MoreItemViewHolder holder_more = (MoreItemViewHolder) view.getTag();
			// Hides the wait spinner that a recycled more row may still be showing.
			holder_more.pbMoreWait.setVisibility(View.GONE);
			viewMore = view;
			break;
		default:
			break;
		}
		return view;
	}

	public class MoreItemViewHolder {
		TextView tvMore;
		ProgressBar pbMoreWait;
	}

	public class MBlogViewHolder {
		ImageView iv_vipPic;
		ImageView iv_face;
		TextView tv_nick;
		TextView tv_content;
		TextView tv_time;

	}
}

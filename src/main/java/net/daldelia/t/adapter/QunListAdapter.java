/*
 * Shows a page of quns and, while more pages remain, one trailing "more" row. It uses two view
 * types so that recycled views match their row. Each qun row shows the name, topic and member
 * counts, a status line and an avatar that AsynImageLoader fills in, with the default portrait
 * shown meanwhile. setQunList can swap qunList at any time; the counts read it on every call, and
 * null counts as empty.
 */
package net.daldelia.t.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.daldelia.t.R;
import net.daldelia.t.data.param.ImageDownloadParam;
import net.daldelia.t.models.Qun;
import net.daldelia.t.models.QunList;
import net.daldelia.t.utils.AppDirHelper;
import net.daldelia.t.utils.AsynImageLoader;

public class QunListAdapter extends BaseAdapter {

	private Context context;

	private QunList qunList;

	private AsynImageLoader authorAsynLoader;

	/**
	 * Decoded once here and handed to every avatar load as the placeholder bitmap.
	 */
	private Bitmap bitmapDefaultAuthor;

	private Handler handler;

	private final int TYPE_QUN_ITEM = 0;
	private final int TYPE_MORE_ITEM = 1;
	private final int VIEW_TYPE_COUNT = 2;

	public QunListAdapter(Context context, Handler h, QunList qunList) {

		this.context = context;
		this.handler = h;
		this.qunList = qunList;
		authorAsynLoader = new AsynImageLoader(handler);

		bitmapDefaultAuthor = BitmapFactory.decodeResource(this.context
				.getResources(), R.drawable.portrait);

	}

	public int getQunListCount(){
		return qunList != null ? qunList.quns.size() : 0;
	}
	public void setQunList(QunList qunList) {
		this.qunList = qunList;
	}

	public int getCount() {

		// Example: 20 quns with page 1 and page_next 2 give 21 rows, with the more row at position
		// 20. An empty quns list gives 0 rows even when more pages exist.
		if (qunList != null) {
			int c = qunList.quns.size();
			if (c > 0) {
				if (qunList.page_next > qunList.page) {
					c++;
				}
				return c;
			}
		}
		return 0;
	}

	public Qun getItem(int position) {
		// The more row sits at position quns.size(), so it gets null here.
		return position < getQunListCount() ? qunList.quns.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == getQunListCount() ? TYPE_MORE_ITEM : TYPE_QUN_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, ListView only hands back a convertView of the same type, and the tag
		// casts below depend on that.
		return VIEW_TYPE_COUNT;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cv = convertView;

		int viewType = getItemViewType(position);

		// New views are built only when none is offered for reuse. A reused view already carries
		// its holder in the tag.
		if (cv == null) {
			switch (viewType) {
			case TYPE_QUN_ITEM: {

				cv = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.qunlist_item, null);
				QunViewHolder holder = new QunViewHolder();
				holder.iv_qunIcon = (ImageView) cv
						.findViewById(R.id.weiqunlist_item_face);
				holder.tv_qunName = (TextView) cv
						.findViewById(R.id.weiqun_item_name);
				holder.tv_qunTopicNum = (TextView) cv
						.findViewById(R.id.weiqunlist_item_topic);
				holder.tv_qunMemberNum = (TextView) cv
						.findViewById(R.id.weiqunlist_item_member);
				holder.tv_qunStatus = (TextView) cv
						.findViewById(R.id.weiqunlist_item_status);
				cv.setTag(holder);
				break;
			}
			case TYPE_MORE_ITEM: {

				cv = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.more_list_item_view, null);

				MoreItemViewHolder holder = new MoreItemViewHolder();
				holder.tvMore = (TextView) cv.findViewById(R.id.tvMore);
				holder.pbMoreWait = (ProgressBar) cv
						.findViewById(R.id.pbMoreWait);
				cv.setTag(holder);
				// 新建的“更多”项直接返回，保留进度条的初始状态
				return cv;
			}
			}
		}

		switch (viewType) {

		case TYPE_QUN_ITEM: {
			QunViewHolder holder = (QunViewHolder) cv.getTag();

			Qun item = getItem(position);

			// Each qun gets its own avatar cache path, built from its qid.
			String weiqunAuthorPath = AppDirHelper
					.getNetInstance(context).getWeiqunAuthorPath(
							item.qid);
			// 头像缓存有效期为三天（秒）
			ImageDownloadParam authorParam = new ImageDownloadParam(
					item.icon, weiqunAuthorPath,
					item.qid,
					259200L);

			authorAsynLoader.loadBitmap(authorParam, holder.iv_qunIcon,
					bitmapDefaultAuthor);

			holder.tv_qunName.setText(item.name);
			holder.tv_qunTopicNum.setText("话题："+item.thread_num);
			holder.tv_qunMemberNum.setText("成员："+item.member_num);
			// item.closed must not be null. Only "0" writes a status text; a recycled row loses its own.
			if(item.closed.equals("0")){
				holder.tv_qunStatus.setText("状态：正常");
			} else {
				holder.tv_qunStatus.setText("");
			}
			break;
		}
		case TYPE_MORE_ITEM: {

			MoreItemViewHolder holder = (MoreItemViewHolder) cv.getTag();
			// Only a reused more row reaches this line, since a freshly built one returned early.
			// Its progress bar is hidden each time it is rebound.
			holder.pbMoreWait.setVisibility(View.GONE);
			break;
		}

		}
		return cv;
	}

	/**
	 * Keeps one qun row's views so a reused row needs no findViewById calls.
	 */
	public class QunViewHolder {
		ImageView iv_qunIcon;
		TextView tv_qunName;
		TextView tv_qunTopicNum;
		TextView tv_qunMemberNum;
		TextView tv_qunStatus;
		
	}

	public class MoreItemViewHolder {

		TextView tvMore;
		ProgressBar pbMoreWait;
	}

}

/*
 * Shows a list of topics in one of two modes. When topics is set it is a hot-topic list; when only
 * searchList is set it shows search results with part of each name colored red, and topics wins
 * when both are set. getCount records the list size in m_listCount, which getItem uses as its
 * bound, so getItem returns null until getCount has run. Search mode reads nowSearch and
 * highlight, and only setSearchList sets both of them.
 */
package net.daldelia.t.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.daldelia.t.R;
import net.daldelia.t.models.Topic;

public class TopicListAdapter extends BaseAdapter {

	private Context context;
	private List<Topic> topics;
	private List<Topic> searchList;
	private List<String> highlight;
	private int m_listCount = 0;
	private Topic nowSearch;
	private int topicType;

	public TopicListAdapter(Context context, List<Topic> topics) {
		this.context = context;
		this.topics = topics;
	}

	public TopicListAdapter(Context context, List<Topic> topics,
			List<String> highlight) {
		this.context = context;
		this.searchList = topics;
		this.highlight = highlight;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (topics != null) {
			m_listCount = topics.size();
			// A size is never negative, so count is simply the list size; an empty or null list
			// gives 0.
			count = m_listCount > 0 ? m_listCount : 0;
		} else if (searchList != null) {
			m_listCount = searchList.size();
			count = m_listCount > 0 ? m_listCount : 0;
		}
		return count;
	}

	@Override
	public Topic getItem(int position) {

		Topic t = null;
		// A position at or past the last recorded count gives null.
		if (position < m_listCount) {
			if (topics != null) {
				t = topics.get(position);
			} else if (searchList != null) {
				t = searchList.get(position);
			}
		}
		return t;
	}

	public void setTopicList(List<Topic> topics) {
		this.topics = topics;
	}

	public void setSearchList(List<Topic> topics, List<String> highlight,
			Topic topic) {
		this.searchList = topics;
		this.highlight = highlight;
		this.nowSearch = topic;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次都新建视图，不复用convertView
		View cv = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.topic_list_item, null);

		TopicViewHolder holder = new TopicViewHolder();
		holder.tvName = (TextView) cv.findViewById(R.id.tv_topiclist_name);
		holder.tvHeader = (TextView) cv
				.findViewById(R.id.tv_topiclist_first);
		cv.setTag(holder);

		Topic topic = getItem(position);

		// 绑定热点话题的index
		if (topics != null) {

			// In hot mode only the first row carries the header.
			if (position == 0) {
				holder.tvHeader.setText("热门话题");
				holder.tvHeader.setVisibility(View.VISIBLE);

			} else {
				holder.tvHeader.setVisibility(View.GONE);
			}
			holder.tvName.setText("#" + topic.topicName + "#");
		} else if (searchList != null) {

			// A blank search text puts the header on row 0, and any other text moves it to row 1.
			if (nowSearch.topicName.trim().equals("")) {
				if (position == 0) {
					holder.tvHeader.setText("推荐话题");
					holder.tvHeader.setVisibility(View.VISIBLE);

				} else {
					holder.tvHeader.setVisibility(View.GONE);
				}
			} else {
				if (position == 1) {
					holder.tvHeader.setText("推荐话题");
					holder.tvHeader.setVisibility(View.VISIBLE);

				} else {
					holder.tvHeader.setVisibility(View.GONE);
				}
			}
			SpannableStringBuilder builder = new SpannableStringBuilder("#"
					+ topic.topicName + "#");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);

			// Each highlight entry is a "start#end" pair of offsets into the shown "#name#" text,
			// and there must be one entry per position. Example: "1#3" colors the two characters
			// after the leading "#", since the end offset is exclusive.
			builder.setSpan(redSpan,
					Integer.parseInt(highlight.get(position).split("#")[0]),
					Integer.parseInt(highlight.get(position).split("#")[1]),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvName.setText(builder);
		}
		return cv;

	}

	class TopicViewHolder {
		TextView tvHeader;
		TextView tvName;
	}
}

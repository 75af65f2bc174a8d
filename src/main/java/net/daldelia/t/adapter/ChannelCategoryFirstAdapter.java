/*
 * Supplies one row per first-level channel category entry, each showing a star icon and the
 * channel name, with at most one row highlighted as selected. setData swaps the ChannelCategory
 * and setSelectItem sets the highlighted position; neither calls notifyDataSetChanged.
 */
package net.daldelia.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daldelia.t.R;
import net.daldelia.t.models.Channel;
import net.daldelia.t.models.ChannelCategory;

/**
 * 频道一级类别Adapter
 *
 */
public class ChannelCategoryFirstAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
    private Context context;
    private ChannelCategory channelCategory;
	/**
	 * Scratch field overwritten by each getView call.
	 */
	private Channel channel;
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    public ChannelCategoryFirstAdapter(Context context) {
        this.context = context;
        // Starts with an empty ChannelCategory so the adapter can be queried before setData.
        channelCategory = new ChannelCategory();
    }

	@Override
	public int getCount() {
		return channelCategory.first.size();
	}

	@Override
	public Object getItem(int position) {
		return channelCategory.first.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

    public void setData(ChannelCategory cc){
        channelCategory = cc;
    }

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
        	holder = new ViewHolder();
        	layoutInflater = LayoutInflater.from(context);
    		convertView = layoutInflater.inflate(R.layout.menu_list_item, null);
    		holder.ll_menu = (LinearLayout)convertView.findViewById(R.id.ll_menu);
            holder.menuIcon = (ImageView)convertView.findViewById(R.id.menuIcon);
            holder.menuText = (TextView)convertView.findViewById(R.id.menuText);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }

        if(selectItem == position){
        	holder.ll_menu.setBackgroundResource(R.drawable.menu_item_bg_sel);
        }else{
        	// Resource 0 clears the background; recycled rows may still carry the selected
        	// drawable.
        	holder.ll_menu.setBackgroundResource(0);
        }

        channel = (Channel) getItem(position);
        holder.menuIcon.setBackgroundResource(R.drawable.star_icon);
        holder.menuText.setText(channel.ch_name);

        return convertView;
    }

    private class ViewHolder {
    	public LinearLayout ll_menu;
    	public ImageView menuIcon;
    	public TextView menuText;
    }
}

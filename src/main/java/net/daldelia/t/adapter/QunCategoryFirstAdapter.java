/*
 * Shows the first-level qun categories from a QunCategory's frist list, one row per category with
 * its name and its qun count in brackets. setData swaps in a new model but does not notify the
 * list view, so the caller has to refresh it. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package net.daldelia.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.daldelia.t.R;
import net.daldelia.t.models.QunCategory;
import net.daldelia.t.models.QunCategoryChild;

public class QunCategoryFirstAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	private Context context;
	private QunCategory qunCategory;
	private QunCategoryChild qunCategoryChild;
	public QunCategoryFirstAdapter(Context context) {
		this.context = context;
		// qunCategory is never null, so getCount works before setData is called.
		qunCategory = new QunCategory();
	}

	@Override
	public int getCount() {
		return qunCategory.frist.size();
	}

	@Override
	public Object getItem(int position) {
		return qunCategory.frist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers look up a row's category through getCatID or
		// getCatName with its position.
		return 0;
	}
	
	public void setData(QunCategory qunCategory){
		this.qunCategory = qunCategory;
	}
	
	public String getCatID(int position){
		return qunCategory.frist.get(position).cat_id;
	}
	
	public String getCatName(int position){
		return qunCategory.frist.get(position).cat_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup p) {

		ViewHolder holder;
		// 没有可复用的视图时才新建
		if (convertView == null) {
			holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.qun_category_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_qunCategoryName);
			holder.tv_qunNum = (TextView) convertView.findViewById(R.id.tv_qunCategoryNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		// Elements of frist are QunCategoryChild objects. The field only holds a scratch copy for
		// this call.
		qunCategoryChild = (QunCategoryChild)getItem(position);
        
		holder.tv_name.setText(qunCategoryChild.cat_name);
		// Example: a qun_num of 12 shows as "(12)".
		holder.tv_qunNum.setText("("+qunCategoryChild.qun_num+")");

		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_qunNum;
	}
}

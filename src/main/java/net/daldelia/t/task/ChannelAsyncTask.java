/*
 * Fetches channel categories in the background, caches them in ChannelCategoryGlobal and tells the
 * app by broadcast. doInBackground repeats Controller.getChannelCategory until the code is not
 * 600. On 200 with category type "all", it stores the three lists and copies each channel's id,
 * name and purview into parallel global lists. onPostExecute then maps the final code to a success
 * broadcast, an invalid-IP toast for 12, or a failure broadcast.
 */
package net.daldelia.t.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.R;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.datasource.ChannelCategoryDataSource;
import net.daldelia.t.models.Channel;
import net.daldelia.t.utils.Utils;

import org.apache.http.NameValuePair;

/**
 * 第一次进入客户端, 获取频道的种类
 * 
 */
public class ChannelAsyncTask extends AsyncTask<String, Void, Integer> {

	public Context context;
	public ChannelCategoryDataSource dataSource;// 第一次进行客户端时获取的频道种类信息
	public String categoryType;
	public List<NameValuePair> otherParams;
	public NameValuePair nameValuePair;

	public ChannelAsyncTask(Context context) {
		this.context = context;
		// Created empty here and passed unchanged to every getChannelCategory call.
		otherParams = new ArrayList<NameValuePair>();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// params[0] must be given; only "all" fills the cache.
		categoryType = params[0];
		Integer flag = 600;
		// A 600 is retried at once with no delay or attempt limit, so the code is never 600 when
		// the loop exits.
		do {
			dataSource = Controller.getInstance(context)
					.getChannelCategory(otherParams);
			flag = dataSource.code;
		} while (flag == 600);

		if (flag == 200) {
			// 获取分类成功时, 注意一定是Status=200, 加入缓存
			if (categoryType.equals("all")) {

				ChannelCategoryGlobal.channelCategory = dataSource.channelCategory;
				List<Channel> first = dataSource.channelCategory.first;
				List<Channel> second = dataSource.channelCategory.second;
				List<Channel> myChannel = dataSource.channelCategory.mychannel;
				ChannelCategoryGlobal.firstChannel = first;
				ChannelCategoryGlobal.secondChannel = second;
				ChannelCategoryGlobal.myChannel = myChannel;

				ChannelCategoryGlobal.channelFirstNum = first.size();
				ChannelCategoryGlobal.channelSecondNum = second.size();
				ChannelCategoryGlobal.channelMyNum = myChannel.size();

				int firstNum = first.size();
				int secondNum = second.size();
				int myNum = myChannel.size();

				// Entries are appended in list order, so index i matches across firstCh_Id,
				// firstCh_Name and firstPurview; three first-level channels add three entries to
				// each list and set channelFirstNum to 3.
				for (int i = 0; i < firstNum; i++) {
					String ch_id = first.get(i).ch_id;
					ChannelCategoryGlobal.firstCh_Id.add(ch_id);
					String ch_name = first.get(i).ch_name;
					ChannelCategoryGlobal.firstCh_Name.add(ch_name);
					String purview = first.get(i).purview;
					ChannelCategoryGlobal.firstPurview.add(purview);
				}

				for (int i = 0; i < secondNum; i++) {
					String ch_id = second.get(i).ch_id;
					ChannelCategoryGlobal.secondCh_Id.add(ch_id);
					String ch_name = second.get(i).ch_name;
					ChannelCategoryGlobal.secondCh_Name.add(ch_name);
					String purview = second.get(i).purview;
					ChannelCategoryGlobal.secondPurview.add(purview);
				}

				for (int i = 0; i < myNum; i++) {
					String ch_id = myChannel.get(i).ch_id;
					ChannelCategoryGlobal.myCh_Id.add(ch_id);
					String ch_name = myChannel.get(i).ch_name;
					ChannelCategoryGlobal.myCh_Name.add(ch_name);
					String purview = myChannel.get(i).purview;
					ChannelCategoryGlobal.myPurview.add(purview);
				}
			}
		}
		return flag;
	}

	@Override
	protected void onPostExecute(Integer flag) {
		// A 200 sends the success broadcast even when the type was not "all" and nothing was
		// cached.
		if (flag == 200) {
			Intent intent = new Intent("net.daldelia.t.action.CHANNEL_CATEGORY");
			context.sendBroadcast(intent);
		} else if (flag == 12) {
			Utils.showToast(context, R.string.ip_is_invalid, Toast.LENGTH_LONG);
		} else {
			Intent intent = new Intent("net.daldelia.t.action.CHANNEL_CATEGORY_FAIL");
			context.sendBroadcast(intent);
		}
	}

}

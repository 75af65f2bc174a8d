/*
 * Shows a list of channel names in one of three modes chosen by type. Modes 0 and 2 show plain
 * rows and color one channel blue, while mode 1 adds a follow or unfollow button to each row. list
 * holds the row texts and listchannel holds the Channel objects at the same positions, so the two
 * must line up. A button tap starts a FollowThread on a new thread, which calls the Controller and
 * posts its UI updates through handler. On success it changes the shared ChannelCategoryGlobal
 * follow lists and count, and it flips the op in the button's FollowParam so the next tap does the
 * reverse.
 */
package net.daldelia.t.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.R;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.data.param.ChannelEdit;
import net.daldelia.t.datasource.OperationDataSource;
import net.daldelia.t.models.Channel;

public class MyFloatListAdapter extends BaseAdapter {
	List<String> list;
	Context context;
	/**
	 * Every getView call overwrites this, so code that must keep hold of one row's button uses the
	 * FollowParam copy instead.
	 */
	Button button;
	TextView textView;

	private int type;
	private ArrayList<Channel> listchannel;
	public static final int CHANNEL_OP_ADD_FOLLOW = 101;
	public static final int CHANNEL_OP_DEL_FOLLOW = 102;

	/**
	 * Created with no looper argument, so it is bound to the thread that builds the adapter.
	 * FollowThread only posts Runnables to it and never sends messages.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// 构造函数
	public MyFloatListAdapter(Context context, List<String> list,
			ArrayList<Channel> listchannel, int type) {
		this.context = context;
		this.list = list;
		this.listchannel = listchannel;
		this.type = type;
	}

	// 获得长度
	public int getCount() {
		// The row count comes from list alone, but every mode also reads listchannel at the same
		// position.
		return list.size();
	}

	// 获取对象
	public Object getItem(int postion) {
		return list.get(postion);
	}

	// 获取id
	public long getItemId(int postion) {
		return postion;
	}

	// 获取视图
	public View getView(final int postion, View convertView, ViewGroup parent) {
		// A fresh view is inflated on each call and convertView is dropped. Text color, button
		// text and background therefore always start from the layout defaults, and nothing carries
		// over from another row.
		convertView = LayoutInflater.from(context).inflate(R.layout.listitem,
				null);// 将listitem布局文件转化为View对象
		textView = (TextView) convertView.findViewById(R.id.list_item);
		// 在自定义List_item中单独声明的Button属性
		button = (Button) convertView.findViewById(R.id.btnOperation);
		switch (type) {
		case 0:
			// 关注Button设置为不可见，重要！
			button.setVisibility(View.GONE);
			if(listchannel.get(postion).ch_id.equals(ChannelEdit.publishToWhichChannel_ID)){
				textView.setTextColor(Color.parseColor("#5CACEE"));
			}
			textView.setText(list.get(postion));
			break;
		case 1:
			
			if (listchannel.get(postion).ch_id.equals(ChannelCategoryGlobal.currentChannelId))
				{
				textView.setTextColor(Color.parseColor("#5CACEE"));
				}
			// 加入param的原因是因为OnClickListener是点击按钮时就会出发的事件，用postion和我已经关注的频道列表比较是得不到内容的，需要借助param提供初始值
			final FollowParam param = new FollowParam();
			// 默认参数值为101
			param.op = CHANNEL_OP_ADD_FOLLOW;
			// 将my_channel中的内容与备选内容比较——》如果已经关注了param.op=102以及初始化Button的内容
			for (int i = 0; i < ChannelCategoryGlobal.myCh_Id.size(); i++) {
				if (ChannelCategoryGlobal.myCh_Id.get(i).equals(
						listchannel.get(postion).ch_id)) {
					button.setText(context.getString(R.string.cancle_follow));
					button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
					param.op = CHANNEL_OP_DEL_FOLLOW;
				}
			}
			// 需要将Button的Tag传递参数
			param.button = this.button;
			param.context = context;
			param.postion = postion;
			// The listener reads the param back from the tag, so when FollowThread changes op on
			// this same object, that change decides what the next tap does.
			this.button.setTag(param);
			// 设置button监听其
			this.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FollowParam param = (FollowParam) v.getTag();
					// One call at a time: the button takes taps again once the answer is in.
					v.setEnabled(false);
					// Both ops start the same runnable; FollowThread reads param.op itself to pick
					// the request.
					switch (param.op) {

					case CHANNEL_OP_ADD_FOLLOW:
						new Thread(new FollowThread(param.context, handler,
								param)).start();
						break;
					case CHANNEL_OP_DEL_FOLLOW:
						new Thread(new FollowThread(param.context, handler,
								param)).start();
						break;
					}
				}
			});

			// The byte length is taken in GBK, two bytes a Chinese character. Over 13 bytes, trimGBK
			// counts the characters lying wholly in the first 13 bytes, and one fewer than that is
			// kept before "...". Example: 16 one-byte characters give num 13, so 12 characters
			// plus "..." are shown.
			int size = list.get(postion).getBytes(Charset.forName("GBK")).length;
			if (size > 13) {
				int num = trimGBK(list.get(postion).getBytes(Charset.forName("GBK")), 13);
				textView.setText(list.get(postion).subSequence(0, num - 1)
						+ "...");
			} else {
				textView.setText(list.get(postion));
			}

			break;
		case 2:
			button.setVisibility(View.GONE);
			if (listchannel.get(postion).ch_id.equals(ChannelCategoryGlobal.currentChannelId))
				textView.setTextColor(Color.parseColor("#5CACEE"));
			textView.setText(list.get(postion));
			break;
		}
		return convertView;
	}

	/**
	 * Runs on a worker thread. It posts an in-progress label, makes the blocking add or delete
	 * request and stores the status in code. It then posts the result handling back through
	 * m_handler.
	 */
	public class FollowThread implements Runnable {

		private Context context;
		private FollowParam followParam;
		private Handler m_handler;
		private OperationDataSource operationDataSource;
		private int code;

		public FollowThread(Context context, Handler handle,
				FollowParam followparam) {
			this.context = context;
			this.followParam = followparam;
			this.m_handler = handle;

		}

		public void run() {
			// 记住，run方法是在子线程中运行的，所以里面不能用到UI变化的代码，一定发送消息到handler进行传递数据
			switch (followParam.op) {
			case CHANNEL_OP_ADD_FOLLOW:

				m_handler.post(new Runnable() {

					public void run() {

						followParam.button
								.setText(followParam.context
										.getString(R.string.follow_operating));
					}
				});
				// 声明一个Controller对象
				Controller con = Controller.getInstance(context);
				// 利用Controller对象向服务器请求，根据返回的code判断请求是否成功
				operationDataSource = con.addChannelFavorite(listchannel
						.get(followParam.postion).ch_id);
				// The add request returns a data source whose code field holds the status, while
				// the delete request below returns the status directly as an int.
				code = operationDataSource.code;
				break;
			case CHANNEL_OP_DEL_FOLLOW:
				m_handler.post(new Runnable() {

					public void run() {

						followParam.button
								.setText(followParam.context
										.getString(R.string.follow_operating));
					}

				});
				// 声明一个Controller对象
				Controller con2 = Controller.getInstance(context);
				// 利用Controller对象向服务器请求，返回的code判断请求是否成功
				code = con2.deleteChannelFavorite(listchannel
						.get(followParam.postion).ch_id);

				break;
			}

			// 回到UI线程根据结果更新界面
			m_handler.post(new Runnable() {

				public void run() {

					followParam.button.setEnabled(true);
					// Only status 200 counts as success. Example: an add that returns 200 appends
					// the channel's id and name to the global lists, adds one to channelMyNum and
					// turns the button into a cancel button with op 102.
					if (code == 200) {
						switch (followParam.op) {
						case CHANNEL_OP_ADD_FOLLOW:
							ChannelCategoryGlobal.myCh_Id
									.add(listchannel.get(followParam.postion).ch_id);
							ChannelCategoryGlobal.myCh_Name
									.add(listchannel.get(followParam.postion).ch_name);
							ChannelCategoryGlobal.channelMyNum += 1;
							followParam.button.setText(followParam.context
									.getString(R.string.cancle_follow));
							followParam.button
									.setBackgroundResource(R.drawable.follow_cancel_button_selector);
							followParam.op = CHANNEL_OP_DEL_FOLLOW;
							break;
						case CHANNEL_OP_DEL_FOLLOW:
							// remove is given the id string, so it removes the first equal element
							// rather than an index.
							ChannelCategoryGlobal.myCh_Id
									.remove(listchannel.get(followParam.postion).ch_id);
							ChannelCategoryGlobal.myCh_Name
									.remove(listchannel.get(followParam.postion).ch_name);
							ChannelCategoryGlobal.channelMyNum -= 1;
							followParam.button.setText(followParam.context
									.getString(R.string.follow));
							followParam.button
									.setBackgroundResource(R.drawable.follow_button_selector);
							followParam.op = CHANNEL_OP_ADD_FOLLOW;
							break;
						}
					} else {
						// On failure op is unchanged, so the label goes back to what it showed
						// before the tap. The background was never changed, so it needs no reset.
						followParam.button.setText(followParam.context.getString(followParam.op == CHANNEL_OP_ADD_FOLLOW
								? R.string.follow : R.string.cancle_follow));
						Toast.makeText(MyFloatListAdapter.this.context, "关注失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

	/**
	 * Holds the shared state for one row's button. op is the action the next tap will perform, and
	 * postion indexes listchannel.
	 */
	public class FollowParam {
		public Button button;
		public Context context;
		public int op;
		public int postion;
	}

	/**
	 * Counts the characters whose bytes lie wholly in the first n bytes of a GBK buffer, which
	 * must hold at least n bytes. A negative byte that does not follow a lead byte is taken as the
	 * lead of a two-byte character and is not counted; the byte after it completes the character
	 * and is counted. Example: two Chinese characters then "ab" with n 5 give lead, 1, lead, 2, 3,
	 * so the result is 3. With n 3, the lone lead at the end is dropped and the result is 1.
	 */
	public static int trimGBK(byte[] buf, int n) {
		int num = 0;
		boolean bChineseFirstHalf = false;
		for (int i = 0; i < n; i++) {
			if (buf[i] < 0 && !bChineseFirstHalf) {
				bChineseFirstHalf = true;
			} else {
				num++;
				bChineseFirstHalf = false;
			}
		}
		return num;
	}
}

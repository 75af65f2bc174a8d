/*
 * Checks or adds a "dig" on a post by its id and shows the checked state in the views it is given.
 * doInBackground takes the action and the post id and repeats the Controller call while the code
 * is 600. onPostExecute then updates the icon, the count color and whether the dig area can be
 * clicked, for CHECK_DIG only.
 */
package net.daldelia.t.task;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.daldelia.t.R;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.CheckDigDataSource;
import net.daldelia.t.datasource.OperationDataSource;
import net.daldelia.t.models.MBlog;

public class DigMblogAsyncTask extends AsyncTask<String, Void, Integer> {

	private Context context;
	private OperationDataSource dataSource; // 加踩或顶操作的结果
	private CheckDigDataSource checkDigDataSource; // 检测是否加踩或顶的结果
	private RelativeLayout rl_dig;
	private ImageView iv_IsDig; // 是否顶
	private TextView tv_digNum; // 顶的数量
	private TextView tv_digNumAddOne; // 加一效果(+1)
	private Animation animation;
	private String type;
	private MBlog blog;

	private int STATE_NOT_DIG = 0;
	private int STATE_DIG = 1;

	/**
	 * This shorter constructor leaves the +1 view, the animation and the post null.
	 */
	public DigMblogAsyncTask(Context context, RelativeLayout rl_dig,
			ImageView iv_IsDig, TextView tv_digNum) {
		this.context = context;
		this.rl_dig = rl_dig;
		this.iv_IsDig = iv_IsDig;
		this.tv_digNum = tv_digNum;
	}

	public DigMblogAsyncTask(Context context, RelativeLayout rl_dig,
			ImageView iv_IsDig, TextView tv_digNum,
			TextView tv_digNumAddOne, Animation animation, MBlog blog) {
		this.context = context;
		this.rl_dig = rl_dig;
		this.iv_IsDig = iv_IsDig;
		this.tv_digNum = tv_digNum;
		this.tv_digNumAddOne = tv_digNumAddOne;
		this.blog = blog;
		this.animation = animation;
	}
	

	@Override
	protected Integer doInBackground(String... params) {
		// Stays -1 when the action is neither CHECK_DIG nor ADD_DIG.
		Integer code = -1;
		// params[0] is the action and params[1] the post id; both must be given.
		type = params[0];
		String tid = params[1];
		if (type.equals("CHECK_DIG")) {
			// A 600 is retried at once with no delay or attempt limit, here and in the ADD_DIG
			// loop below.
			do {
				checkDigDataSource = Controller.getInstance(context)
						.checkMblogDig(tid);
				code = checkDigDataSource.code;
			} while (code == 600);
			
		} else if (type.equals("ADD_DIG")) {
			do {
				dataSource = Controller.getInstance(context).digMblog(tid);
				code = dataSource.code;
			} while (code == 600);
		}

		return code;
	}

	@Override
	protected void onPostExecute(Integer code) {
		// CHECK_DIG shows the state: 200 dug, else not dug.
		if (type.equals("CHECK_DIG")) {
			if (code == 200) {
				iv_IsDig.setBackgroundResource(R.drawable.icon_for_active);
				tv_digNum.setTextColor(Color.RED);
				// Disabling the area stops a second dig on a post that is already dug.
				rl_dig.setEnabled(false);
			} else {
				// Any other code, including -1, leaves the area clickable.
				rl_dig.setEnabled(true);
			}
		}
	}

}

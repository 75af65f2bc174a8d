/*
 * Publishes one post per start request in the background. onStart reads the request extras into an
 * MBlogParam, taking a group or channel target from the extras and from channel ids held in
 * ChannelEdit and ChannelCategoryGlobal, then hands it to a new MyThread along with that start's
 * id. The thread calls Controller.publishMBlog and shows in-progress, success or failure
 * notifications under one shared id. On success it broadcasts count and list updates, plays a
 * sound and deletes the temporary image; it then calls stopSelf with its start id. Several starts
 * can run at once, each on its own thread.
 */
package net.daldelia.t.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.preference.PreferenceManager;

import desire.FileUtil;

import java.io.File;

import net.daldelia.t.R;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.data.param.ChannelEdit;
import net.daldelia.t.data.param.MBlogParam;
import net.daldelia.t.datasource.MBlogDetailDataSource;

public class PublishMblogService extends Service {

	public static boolean isAlive = false;
	/**
	 * Obtained in onCreate and used by putNotification and by each worker thread to cancel
	 * notification id 0.
	 */
	private NotificationManager manager;

	String image_path;
	String type; // 用来区分是哪类微博(COMMENT, FORWARD, FEEDBACK, OTHERS)
	String totid;
	String forwardTid;

	private SoundPool sp;
	private int music;
	/**
	 * Read only for "OTHERS" posts; when the extra is absent it is 0, which falls into the
	 * top-right branch.
	 */
	private int which_publish; // 1代表当前频道, 2代表频道中的发表按钮

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		// Frees the SoundPool loaded in onCreate.
		sp.release();
		super.onDestroy();
	}

	public void finishService() {
		this.stopSelf();
	}

	public MyThread thread;

	public void onCreate() {
		super.onCreate();
		// 声音 开始
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// Sound id for the success tone, played later by sp.play in MyThread.run.
		music = sp.load(this, R.raw.newblogtoast, 1);
		// 声音 结束
		// 通知 开始
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 通知 结束
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MBlogParam mp = null;
		// These fields are shared by every start. MyThread takes its own copy of type, totid,
		// forwardTid and image_path when it is made, so a later start can't change them under it.
		type = intent.getStringExtra("type");
		totid = intent.getStringExtra("totid");
		forwardTid = intent.getStringExtra("forwardTid");
		// type must be present in the intent; a value other than the four handled here leaves mp
		// null.
		if (type.equals("COMMENT")) {
			String content = intent.getStringExtra("content");
			boolean bothCheck = intent.getBooleanExtra("bothCheck", false);
			image_path = intent.getStringExtra("image_path");
			// Comments pass totid as the last argument, while forwards below pass forwardTid
			// before bothCheck, so the two overloads differ in argument order.
			mp = new MBlogParam(this, content, bothCheck, totid);
			mp.image_path = image_path;
			String qid = intent.getStringExtra("qid");// 小组Id
			// A group id retargets a comment or forward to that group through item and item_id,
			// leaving mp.type as it is.
			if (qid != null) {
				mp.item = "qun";
				mp.item_id = qid;
			}
		} else if (type.equals("FORWARD")) {
			String content = intent.getStringExtra("content");
			boolean bothCheck = intent.getBooleanExtra("bothCheck", false);
			image_path = intent.getStringExtra("image_path");
			mp = new MBlogParam(this, content, forwardTid, bothCheck);
			mp.image_path = image_path;
			String qid = intent.getStringExtra("qid");// 小组Id
			if (qid != null) {
				mp.item = "qun";
				mp.item_id = qid;
			}
		} else if (type.equals("FEEDBACK")) {
			String content = intent.getStringExtra("content");
			image_path = intent.getStringExtra("image_path");
			mp = new MBlogParam(this, content, image_path);
		} else if (type.equals("OTHERS")) {
			String content = intent.getStringExtra("content");
			image_path = intent.getStringExtra("image_path");
			which_publish = intent.getIntExtra("which_publish", 0);
			mp = new MBlogParam(this, content, image_path);
			String qid = intent.getStringExtra("qid");// 小组Id
			// Unlike comments and forwards, a new post with a group id also sets mp.type to "qun".
			if (qid != null) {
				mp.type = "qun";
				mp.item = "qun";
				mp.item_id = qid;
			}

			// 这里判断是不是频道类型的微博
			if (which_publish == 1) {

				mp.type = "channel";
				mp.item = "channel";
				mp.item_id = ChannelCategoryGlobal.currentChannelId;

			} else if (which_publish == 2) { // 频道中的发表按钮 .
												// 即ChannelEdit中的Channel_publishToWhichChannel_ID
												// 不为null
				if (ChannelEdit.Channel_publishToWhichChannel_ID != null) {
					mp.type = "channel";
					mp.item = "channel";
					mp.item_id = ChannelEdit.Channel_publishToWhichChannel_ID;
				}
			} else { // 右上角
				if (ChannelEdit.publishToWhichChannel_ID != null) {
					mp.type = "channel";
					mp.item = "channel";
					mp.item_id = ChannelEdit.publishToWhichChannel_ID;
				}
			}

		}
		// startId goes with the thread so that its stopSelf call is tied to this request.
		thread = new MyThread(mp, startId);
		thread.start();
	}

	public class MyThread extends Thread {
		private MBlogParam mp;
		private int startId;
		// This start's values, taken when the thread is made.
		private String type = PublishMblogService.this.type, totid = PublishMblogService.this.totid,
				forwardTid = PublishMblogService.this.forwardTid, image_path = PublishMblogService.this.image_path;

		public MyThread(MBlogParam mp, int startId) {
			this.mp = mp;
			this.startId = startId;
		}

		@Override
		public void run() {
			// All three statuses share id 0, so each call replaces the previous notification.
			putNotification("微博发布中", 0); // 发送Notification
			Integer flag = 250;
			// Runs the network publish synchronously on this worker thread; only code 200 counts
			// as success.
			MBlogDetailDataSource mbds = Controller.getInstance(
					getApplicationContext()).publishMBlog(mp);
			flag = mbds.code;
			String mes = null;
			if (flag == 200) {
				putNotification("微博发布成功", 1); // 发送Notification
				// 发送完成之后的广播
				if (type.equals("COMMENT")) { // 评论
					Intent intent = new Intent("net.daldelia.t.action.COMMENT_NUM_CHANGEED");
					intent.putExtra("totid", totid);
					sendBroadcast(intent);
				} else if (type.equals("FORWARD")) { // 转发
					Intent intent = new Intent("net.daldelia.t.action.FORWORD_NUM_CHANGEED");
					// The forwarded post's id is sent under the "totid" key.
					intent.putExtra("totid", forwardTid);
					sendBroadcast(intent);
					// 为了更新去掉发布成功的微博, 这里有时mp.item_id为null
					Intent publishOkIntent = new Intent("net.daldelia.t.action.ACTION_PUBLISH_OK");
					publishOkIntent.putExtra("new_mblog",
							mbds.mblogDetail); // 发微博后返回的结果(微博)
					// A null item_id becomes "" so that the which_channel extra is never null.
					if (mp.item_id == null) {
						mp.item_id = "";
					}
					publishOkIntent.putExtra("which_channel", mp.item_id);
					sendBroadcast(publishOkIntent);
				}else{
					// 为了更新去掉发布成功的微博
					Intent publishOkIntent = new Intent("net.daldelia.t.action.ACTION_PUBLISH_OK");
					publishOkIntent.putExtra("new_mblog",
							mbds.mblogDetail); // 发微博后返回的结果(微博)
					if (mp.item_id == null) {
						mp.item_id = "";
					}
					publishOkIntent.putExtra("which_channel", mp.item_id);
					sendBroadcast(publishOkIntent);
				}

				if (type.equals("COMMENT")) {
					mes = getApplicationContext().getString(R.string.publish_comment_success);
				} else if (type.equals("FORWARD")) {
					mes = getApplicationContext().getString(R.string.publish_forward_success);
				} else if (type.equals("FEEDBACK")) {
					mes = getApplicationContext().getString(R.string.publish_success);
				} else if (type.equals("OTHERS")) {
					mes = getApplicationContext().getString(R.string.publish_new_blog_success);
				}
				// 发布成功提示音
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(PublishMblogService.this);
				// The sound plays unless the "sound" preference is stored as false.
				boolean isSound = settings.getBoolean("sound", true);
				if (isSound) {
					sp.play(music, 1, 1, 0, 0, 1);
				}
				// -----
				// 删除SD卡中的临时文件
				deleteSDCardTempFile(image_path);
			} else { // 发表失败
				putNotification("微博发布失败", 2); // 发送Notification
				// Codes 300 and 420 get their own messages; every other non-200 code gets the
				// generic failure text.
				if (flag == 300) {
					mes = getApplicationContext().getString(
							R.string.error_300);
				} else if (flag == 420) {
					mes = getApplicationContext().getString(
							R.string.publish_content_not_emtpy);
				} else {
					mes = getApplicationContext().getString(
							R.string.publish_fail);
				}
			}
			try {
				// 睡眠3秒, 等Notification显示3秒
				sleep(3000);
				// Waits before clearing so the final status stays visible; if the sleep is
				// interrupted, the cancel is skipped but stopSelf still runs.
				manager.cancel(0); // 删除Notification
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			// Stops once the latest start's publish is over.
			stopSelf(startId);
		}
	}

	// 删除SD卡中的临时文件
	private void deleteSDCardTempFile(String image_path) {
		// This is only called after success, so the temporary image stays on disk after a failed
		// publish; a null path or a missing file is skipped.
		if (image_path != null) {
			File temp = new File(image_path);
			if (temp.exists())
				FileUtil.deleteDependon(temp);
		}
	}

	// 发送状态栏的提示
	private void putNotification(String tickerText, int type) {
		Notification notification = new Notification();
		// Status 0 means in progress, 1 success and 2 failure; any other value leaves the icon
		// unset.
		switch (type) {
		case 0:
			notification.icon = R.drawable.arrow_up;
			break;
		case 1:
			notification.icon = R.drawable.filter_btn_ok_nor;
			break;
		case 2:
			notification.icon = R.drawable.filter_btn_cancel_nor;
			break;
		}

		// The empty Intent gives the PendingIntent no activity target.
		Intent intent = new Intent();
		notification.tickerText = tickerText;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(this, tickerText, "来自  "
				+ getResources().getString(R.string.app_name), pi);
		// Uses id 0, the same id the worker thread cancels.
		manager.notify(0, notification);
	}

}

package net.daldelia.t.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.List;

import net.daldelia.t.MainTabActivity;
import net.daldelia.t.R;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.MBlogListDataSource;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Constants;

/**
 * 常态化, 不断的与服务器通讯. 当有新的推荐微博时, 就会向状态栏
 * 发送一条推送消息
 * 
 */
public class TopNotificationService extends Service {

	/**
	 * Ensures only one polling loop runs. finishService and onDestroy clear it, and the loop
	 * checks it after each sleep. onDestroy also interrupts its own loop, which then ends even if
	 * a new instance has set the flag again.
	 */
	public static boolean isAlive = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 结束Service
	 */
	public void finishService() {
		isAlive = false;
		this.stopSelf();
	}

	// 线程类
	public MyThread thread;

	@Override
	public void onCreate() {
		super.onCreate();
		// The thread is created once. A Thread can be started only once, so onStart starts it only
		// while isAlive is false.
		thread = new MyThread();
	}

	@Override
	public void onDestroy() {
		isAlive = false;
		thread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!isAlive) {
			isAlive = true;
			thread.start();
		}
	}

	public class MyThread extends Thread {
		@Override
		public void start() {
			super.start();
		}

		@Override
		public void run() {
			while (true) {
				long rec_time = 0;
				MBlogListDataSource mbs = Controller.getInstance(
						TopNotificationService.this).getMBlogList(
						ApiUtils.MBlogListType.MBlogListTypeTop, null);
				if (mbs.code == 200) {
					List<MBlog> list = mbs.mblogs.listMBlog;
					// Only the first item of the top list is compared. An empty list or a non-200
					// code just waits for the next round.
					if (list.size() > 0) {
						MBlog top = list.get(0);
						rec_time = top.rec_time;
						// 与存在本地的Rec_time比较
						if (rec_time > PreferenceManager
								.getDefaultSharedPreferences(
										TopNotificationService.this).getLong(
										"rec_time", 0)) {
							putNotification(top.title);
							// Storing rec_time after notifying keeps the same item from being
							// announced again.
							saveTopRecTime(rec_time);
						}
					}
				}
				try {
					sleep(Constants.NOTIFICATION_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				// The flag is read after each sleep; an interrupt from onDestroy ends it sooner.
				if (isAlive == false) {
					break;
				}
			}
		}
	}

	/**
	 * 创建一条Notification(推送消息)
	 * 
	 * @param content
	 */
	private void putNotification(String content) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		// 设置在状态栏显示的内容
		notification.tickerText = "有新消息，点击查看";
		// 点击后自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 创建指定此通知后执行哪个Intent
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("net.daldelia.t.TOP_NOTICE", 1);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(getApplicationContext(), "内容提示：",
				content, pi);
		// 发送通知
		notificationManager.notify(1, notification);
	}

	/**
	 * 保存最新的Rec_time
	 * 
	 * @param rec_time
	 */
	private void saveTopRecTime(long rec_time) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("rec_time", rec_time);
		editor.commit();
	}

}

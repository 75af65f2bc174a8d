package net.daldelia.t.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.daldelia.t.MainTabActivity;
import net.daldelia.t.R;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.NoticeNumber;
import net.daldelia.t.datasource.NoticeDataSource;
import net.daldelia.t.utils.Constants;

/** Polls the server's unread counts into NoticeNumber. */
public class NoticeService extends Service {
	private Thread thread;
	/** The counts of the last poll: a count grew when the server's is higher. */
	private NoticeDataSource last = new NoticeDataSource();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (thread == null) {
			thread = new NoticeThread();
			thread.start();
		}
	}

	@Override
	public void onDestroy() {
		thread.interrupt();
		super.onDestroy();
	}

	/** Polls at once, then every Constants.NOTIFICATION_TIME, until the service stops. */
	private class NoticeThread extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					poll();
					sleep(Constants.NOTIFICATION_TIME);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/** Takes the counts, tells MainTabActivity, and notifies when mentions, comments or messages grew. */
	private void poll() {
		NoticeDataSource ds = Controller.getInstance(this).getNotice();
		if (ds.code != 200) {
			return;
		}
		int center = 0;
		if (ds.newpm > last.newpm) {
			center = 302;
		}
		if (ds.comment_new > last.comment_new) {
			center = 301;
		}
		boolean atGrew = ds.at_new > last.at_new;
		if (atGrew) {
			center = 300;
		}
		last = ds;
		NoticeNumber.new_topic = ds.new_topic;
		NoticeNumber.at_new = ds.at_new;
		NoticeNumber.comment_new = ds.comment_new;
		NoticeNumber.newpm = ds.newpm;

		sendBroadcast(new Intent("net.daldelia.t.action.NOTICE").putExtra("dowhat", "notice"));
		if (atGrew) {
			sendBroadcast(new Intent("net.daldelia.t.action.ACTION_AT_NEW"));
		}
		if (center != 0) {
			putNotification(center, getString(R.string.notice_content, ds.at_new, ds.comment_new, ds.newpm));
		}
	}

	/** A notification that opens the messages tab at the list given by CENTER_NOTICE. */
	private void putNotification(int center, String content) {
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.tickerText = content;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("net.daldelia.t.CENTER_NOTICE", center);
		PendingIntent pi = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), content, pi);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2, notification);
	}
}

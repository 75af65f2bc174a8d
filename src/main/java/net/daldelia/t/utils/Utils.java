package net.daldelia.t.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daldelia.t.EditorActivity;
import net.daldelia.t.ImageViewerActivity;
import net.daldelia.t.MBlogDetailActivity;
import net.daldelia.t.MBlogListActivity;
import net.daldelia.t.R;
import net.daldelia.t.SettingActivity;
import net.daldelia.t.data.param.ImageDownloadParam;
import net.daldelia.t.data.param.MBlogDetailParam;
import net.daldelia.t.logic.DownloadService;
import net.daldelia.t.models.Channel;
import net.daldelia.t.models.Topic;
import net.daldelia.t.service.NoticeService;
import net.daldelia.t.service.PublishMblogService;
import net.daldelia.t.service.TopNotificationService;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Helpers shared by the screens: toasts, pinyin, dates, images, files and opening screens. */
public class Utils {
	private static final String TAG = "Utils";
	/** Faces and badges are fetched again after three days; post images are kept. */
	private static final long HEAD_CACHE_SECONDS = 3600 * 24 * 3L;

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();
	static {
		PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** The first reading of a Chinese character ("zhang"), or null for any other character. */
	private static String pinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/** Full pinyin in lower case, other characters kept (lower case): "张三Tom" gives "zhangsantom". */
	public static String getPingYin(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			String p = pinyin(c);
			sb.append(p != null ? p : String.valueOf(Character.toLowerCase(c)));
		}
		return sb.toString();
	}

	/**
	 * One lower-case letter per Chinese character, other characters kept (lower case):
	 * "张三Tom" gives "zstom". It has the length of s, so a match in it is a match in s.
	 */
	public static String cn2FirstSpell(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			String p = pinyin(c);
			sb.append(p != null ? p.charAt(0) : Character.toLowerCase(c));
		}
		return sb.toString();
	}

	/** As cn2FirstSpell; the friend list takes the first letter as the row's index letter. */
	public static String converterToFirstSpell(String s) {
		return cn2FirstSpell(s);
	}

	/** Colours @nick, #topic#, web addresses and [face] in text, in place (for the editor). */
	public static void highlightContent(Context context, Spannable text) {
		int color = context.getResources().getColor(R.color.mblog_link);
		for (Pattern p : new Pattern[] { MBlogHelper.NICK, MBlogHelper.TOPIC, MBlogHelper.URL, MBlogHelper.FACE }) {
			Matcher m = p.matcher(text);
			while (m.find()) {
				text.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * A post's time (addtime in milliseconds): "刚刚" within a minute, "N分钟前" within an hour,
	 * "今天 HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
	 */
	public static String formatDate(String addtime, Context context) {
		long time = Long.parseLong(addtime);
		long ago = System.currentTimeMillis() - time;
		if (ago < 60 * 1000L) {
			return "刚刚";
		}
		if (ago < 60 * 60 * 1000L) {
			return ago / (60 * 1000L) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "今天 HH:mm";
		}
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** Shakes the view sideways for half a second, and vibrates briefly when vibrate is true. */
	public static void Shake(Context context, View view, boolean vibrate) {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
		if (vibrate) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		}
	}

	public static void setVipImage(Context context, String url, String key, ImageView view, Handler handler) {
		loadImage(context, new AsynImageLoader(handler), url, key, view, null, HEAD_CACHE_SECONDS);
	}

	public static void setSmallHeadImage(Context context, String url, String key, ImageView view,
			Handler handler, Bitmap defaultBitmap) {
		loadImage(context, new AsynImageLoader(handler), url, key, view, defaultBitmap, HEAD_CACHE_SECONDS);
	}

	public static void setSmallPhoto(Context context, String url, String key, ImageView view,
			Handler handler, Bitmap defaultBitmap) {
		loadImage(context, new AsynImageLoader(handler), url, key, view, defaultBitmap, 0);
	}

	/** A post image for a full-screen view of screenW x screenH. */
	public static void setSmallPhoto(Context context, String url, String key, ImageView view,
			Handler handler, int screenW, int screenH, Bitmap defaultBitmap) {
		AsynImageLoader loader = new AsynImageLoader(handler);
		loader.setMaxSize(screenW, screenH);
		loadImage(context, loader, url, key, view, defaultBitmap, 0);
	}

	/**
	 * The full-size image, kept at AppDirHelper.getOriginalImagePath(url); the view keeps what it
	 * shows until it comes. The handler gets the image viewer's progress messages: obj is
	 * position, what is 0 when a download starts and 100 when it ends.
	 */
	public static void setOriginalImage(Context context, String url, String key, ImageView view,
			final Handler handler, int screenW, int screenH, final int position) {
		AsynImageLoader loader = new AsynImageLoader(handler) {
			@Override
			protected void onProgress(int percent) {
				handler.sendMessage(handler.obtainMessage(percent, position));
			}
		};
		loader.setMaxSize(screenW, screenH);
		loader.loadBitmap(new ImageDownloadParam(url, AppDirHelper.getNetInstance(context).getOriginalImagePath(url),
				key), view, null);
	}

	private static void loadImage(Context context, AsynImageLoader loader, String url, String key,
			ImageView view, Bitmap defaultBitmap, long cacheSeconds) {
		String path = url == null ? null : AppDirHelper.getNetInstance(context).getMBlogImagePath(url);
		loader.loadBitmap(new ImageDownloadParam(url, path, key, cacheSeconds), view, defaultBitmap);
	}

	public static boolean hasSDCardMounted() {
		return desire.android.FileUtil.hasSDCardMounted();
	}

	public static boolean hasFileExists(File file) {
		return desire.FileUtil.hasExists(file);
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** The folder on external storage for pictures being prepared for a post. */
	public static String getPhotoExternalCachePath() {
		return new File(Environment.getExternalStorageDirectory(), "daldelia/photo").getAbsolutePath();
	}

	/** A new path in that folder for a picture to send. */
	public static String getBitmapAbsolute() {
		return getPhotoExternalCachePath() + "/upload_" + System.currentTimeMillis() + ".jpg";
	}

	public static void writeBitmapByAbsolute(String path, Bitmap bitmap) {
		writeJpeg(path, bitmap, 100);
	}

	/** Rewrites the picture at path as a JPEG of quality 75, at most about 1024 px on its long side. */
	public static void compress_picture(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			writeJpeg(path, bitmap, 75);
		}
	}

	private static void writeJpeg(String path, Bitmap bitmap, int quality) {
		File file = new File(path);
		desire.FileUtil.makesureParentExist(file);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "can't write " + path, e);
		}
	}

	/** Posts of one user. */
	public static void showUserInfo(Context context, String uid) {
		showMBlogList(context, ApiUtils.MBlogListType.MBlogListTypeUser, null, "uid", uid);
	}

	public static void showTopicMBlogList(Context context, Topic topic) {
		showMBlogList(context, ApiUtils.MBlogListType.MBlogListTypeTopic, "#" + topic.topicName + "#",
				"topic", topic.topicName);
	}

	public static void showChannelMBlogList(Context context, Channel channel) {
		Intent intent = listIntent(context, ApiUtils.MBlogListType.MBlogListTypeChannel, channel.ch_name,
				"ch_id", channel.ch_id);
		intent.putExtra(MBlogListActivity.EXTRA_CHANNEL, channel);
		start(context, intent);
	}

	/** The private messages between the signed-in user and this one. */
	public static void showPmDetailList(Context context, String nick, String uid) {
		showMBlogList(context, ApiUtils.MBlogListType.MBlogListTypePm, nick, "uid", uid);
	}

	/** Opens MBlogListActivity of type with a title (null: its own) and name, value, ... params. */
	static void showMBlogList(Context context, ApiUtils.MBlogListType type, String title, String... params) {
		start(context, listIntent(context, type, title, params));
	}

	private static Intent listIntent(Context context, ApiUtils.MBlogListType type, String title, String... params) {
		Intent intent = new Intent(context, MBlogListActivity.class);
		intent.putExtra(MBlogListActivity.EXTRA_LIST_TYPE, type);
		intent.putExtra(MBlogListActivity.EXTRA_PARAMS, params);
		if (title != null) {
			intent.putExtra(MBlogListActivity.EXTRA_TITLE, title);
		}
		return intent;
	}

	/** Opens the post's detail; in a group (inQun), its comment and forward go to group qid. */
	public static void showMBlogDetail(Context context, MBlogDetailParam param, boolean inQun, String qid) {
		Intent intent = new Intent(context, MBlogDetailActivity.class);
		intent.putExtra(MBlogDetailActivity.EXTRA_PARAM, param);
		if (inQun) {
			intent.putExtra("net.daldelia.t.intent.extra.QUN_ID", qid);
		}
		start(context, intent);
	}

	/** Opens the image viewer on the first image: middleUrls to show, smallUrls while they load. */
	public static void showInImageViewer(Context context, ArrayList<String> middleUrls, ArrayList<String> smallUrls) {
		Intent intent = new Intent(context, ImageViewerActivity.class);
		intent.putStringArrayListExtra("net.daldelia.t.intent.extra.IMAGES", middleUrls);
		intent.putStringArrayListExtra("net.daldelia.t.intent.extra.IMAGE", smallUrls);
		intent.putExtra("net.daldelia.t.intent.extra.IMAGE_POSITION", 0);
		start(context, intent);
	}

	/** The editor forwarding tid; in a group (inQun) with its qid. */
	public static void forward(Context context, String tid, boolean inQun, String qid) {
		Intent intent = editorIntent(context, EditorActivity.LauchMode.FORWARD);
		intent.putExtra("net.daldelia.t.intent.extra.TID", tid);
		if (inQun) {
			intent.putExtra("net.daldelia.t.intent.extra.QUN_ID", qid);
		}
		start(context, intent);
	}

	public static void feedback(Context context) {
		start(context, editorIntent(context, EditorActivity.LauchMode.FEEDBACK));
	}

	private static Intent editorIntent(Context context, EditorActivity.LauchMode mode) {
		Intent intent = new Intent(context, EditorActivity.class);
		intent.putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", mode);
		return intent;
	}

	public static void showSetting(Context context) {
		start(context, new Intent(context, SettingActivity.class));
	}

	public static void stopAllService(Context context) {
		context.stopService(new Intent(context, PublishMblogService.class));
		context.stopService(new Intent(context, TopNotificationService.class));
		context.stopService(new Intent(context, NoticeService.class));
		context.stopService(new Intent(context, DownloadService.class));
	}

	/** Starts an activity; from a context that is no activity (a service, the application) in a new task. */
	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

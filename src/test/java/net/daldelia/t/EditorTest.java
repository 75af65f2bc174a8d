/*
 * Exercises the post editor under Robolectric: opening it from home, a post's detail, a group or
 * the feedback action, its insert controls and pickers, and PublishMblogService against the test
 * server. The editor only starts the service; publish builds and runs the service with that
 * intent, then waits until the broadcast that ends the job appears. Screens are chained by taking
 * the next started intent from the application shadow and building the activity it names. Picker
 * results are handed back by hand with receiveResult, using the picker's result intent.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.daldelia.t.cache.DataCache;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.MBlogDetailParam;
import net.daldelia.t.models.Friend;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.service.PublishMblogService;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Utils;
import net.daldelia.t.view.FaceView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The editor in each mode, its controls and pickers, and PublishMblogService against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * Broadcast by the service when a new post succeeds; it carries the post as the new_mblog
	 * extra.
	 */
	private static final String PUBLISH_OK = "net.daldelia.t.action.ACTION_PUBLISH_OK";
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
		// Clears what sign-in may have started, so started() and getNextStartedService see only
		// what each test triggers.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearStartedServices();
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private EditorActivity newBlog() {
		return open(EditorActivity.class, new Intent(app, EditorActivity.class)
				.putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", EditorActivity.LauchMode.NEW_BLOG));
	}

	private static void send(EditorActivity editor, String text) {
		editor.m_etMb.setText(text);
		// The title bar's right button sends the post.
		editor.findViewById(R.id.base_right_button).performClick();
	}

	/** Runs the PublishMblogService the editor started until it broadcasts action; returns that broadcast. */
	private Intent publish(String action) {
		Robolectric.buildService(PublishMblogService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		TestSupport.waitUntil(() -> broadcast(action) != null);
		// Returns the earliest matching broadcast of the test, so a second publish with the same
		// action finds the first one at once.
		return broadcast(action);
	}

	private Intent broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	private static void clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is pressed directly; any other value is taken as a list item index,
		// so callers pass positions such as 1 or 2. BUTTON_POSITIVE is negative, so it never
		// clashes with an index.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.getButton(which).performClick();
		} else {
			shadowOf(dialog).clickOnItem(which);
		}
		// Runs the work the click posted to the main thread before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newPostFromHomeGoesToTheServerAndTheTopOfHome() {
		MBlogListActivity home = MBlogListTest.open(MBlogListTest.listIntent(ApiUtils.MBlogListType.MBlogListTypeHome));
		home.findViewById(R.id.base_right_button).performClick();
		EditorActivity editor = open(EditorActivity.class, started());

		// Empty text is refused and nothing is sent.
		send(editor, "");
		assertEquals(app.getString(R.string.publish_content_not_emtpy), ShadowToast.getTextOfLatestToast());
		// No service was started, so nothing was sent.
		assertNull(shadowOf(app).peekNextStartedService());

		send(editor, "新的一条");
		// A valid send closes the editor at once, before the server answers.
		assertTrue(editor.isFinishing());
		assertEquals(app.getString(R.string.publishing), ShadowToast.getTextOfLatestToast());
		MBlog mblog = (MBlog) publish(PUBLISH_OK).getSerializableExtra("new_mblog");
		assertEquals("新的一条", mblog.raw_content);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts a notification with id 0 whose ticker reports success.
		assertEquals("微博发布成功", shadowOf(nm).getNotification(0).tickerText);
		ListView lv = MBlogListTest.listOf(home);
		// The home list gets the new post at row 0 once it handles the broadcast.
		TestSupport.waitUntil(() -> mblog.tid.equals(((MBlog) lv.getAdapter().getItem(0)).tid));
	}

	@Test
	public void commentAlsoForwardsAndForwardInAGroupStaysInIt() {
		// Comment on Lisi's post 2 from its detail, also forwarding it.
		MBlog post = Controller.getInstance(app).getMBlogDetail("2").mblogDetail;
		MBlogDetailActivity detail = open(MBlogDetailActivity.class, new Intent(app, MBlogDetailActivity.class)
				.putExtra(MBlogDetailActivity.EXTRA_PARAM, new MBlogDetailParam(post, null)));
		// The comment count opens the editor in comment mode.
		detail.findViewById(R.id.tv_mblogDetailComNum).performClick();
		EditorActivity editor = open(EditorActivity.class, started());
		// This control makes the comment also forward the post.
		editor.findViewById(R.id.tv_extra_feature_desc).performClick();
		send(editor, "拍得好");
		assertEquals("2", publish("net.daldelia.t.action.COMMENT_NUM_CHANGEED").getStringExtra("totid"));
		MBlog after = Controller.getInstance(app).getMBlogDetail("2").mblogDetail;
		// A single publish raised both the reply and the forward counts by one.
		assertEquals(post.replys + 1, after.replys);
		assertEquals(post.forwards + 1, after.forwards);

		// Group 1's post 6, opened from its row: no "also comment"; the forward and a comment go to the group.
		MBlogListActivity group = MBlogListTest.open(MBlogListTest.listIntent(ApiUtils.MBlogListType.MBlogListTypeQun,
				"qid", "1").putExtra(MBlogListActivity.EXTRA_QUN_ID, "1"));
		ListView rows = MBlogListTest.listOf(group);
		// The first row's comment area opens the detail of group post 6.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_Com).performClick();
		detail = open(MBlogDetailActivity.class, started());
		// Read before the forward, so the final check counts both the forward and the comment, +2.
		long threads = groupThreads();
		detail.findViewById(R.id.tv_mblogDetailRecNum).performClick();
		editor = open(EditorActivity.class, started());
		// Inside a group the option to comment at the same time is hidden.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.rb_comment_sametime).getVisibility());
		send(editor, "推荐");
		assertEquals("6", publish("net.daldelia.t.action.FORWORD_NUM_CHANGEED").getStringExtra("totid"));
		MBlog top = Controller.getInstance(app).getMBlogList(ApiUtils.MBlogListType.MBlogListTypeQun,
				Arrays.<NameValuePair>asList(new BasicNameValuePair("qid", "1"))).mblogs.listMBlog.get(0);
		assertEquals("推荐", top.raw_content);
		// The forward is now the group's newest post and its roottid points at post 6.
		assertEquals("6", top.roottid);
		detail.findViewById(R.id.tv_mblogDetailComNum).performClick();
		send(open(EditorActivity.class, started()), "同去");
		// broadcast also finds the earlier comment's intent, so the end of this job is checked
		// below by polling the server's count.
		publish("net.daldelia.t.action.COMMENT_NUM_CHANGEED");
		TestSupport.waitUntil(() -> groupThreads() == threads + 2);
	}

	/** The posts and comments of group 1, as the server counts them. */
	private long groupThreads() {
		// Takes thread_num of the first group the server lists under category 1.
		return Controller.getInstance(app).getQunList(Arrays.<NameValuePair>asList(new BasicNameValuePair("cat_id", "1")))
				.qunList.quns.get(0).thread_num;
	}

	@Test
	public void twoPublishesInFlightKeepTheirOwnKinds() {
		// One service instance gets two start ids, a COMMENT job and then a FORWARD job, the
		// second started before the first has finished.
		PublishMblogService service = Robolectric.buildService(PublishMblogService.class, new Intent(app, PublishMblogService.class)
				.putExtra("type", "COMMENT").putExtra("totid", "2").putExtra("content", "好")).create().startCommand(0, 1).get();
		service.onStartCommand(new Intent(app, PublishMblogService.class)
				.putExtra("type", "FORWARD").putExtra("forwardTid", "3").putExtra("content", "转"), 0, 2);
		String comment = "net.daldelia.t.action.COMMENT_NUM_CHANGEED", forward = "net.daldelia.t.action.FORWORD_NUM_CHANGEED";
		TestSupport.waitUntil(() -> broadcast(comment) != null && broadcast(forward) != null);
		// Each broadcast carries its own job's post id, 2 for the comment and 3 for the forward,
		// so the jobs do not swap their kinds or ids.
		assertEquals("2", broadcast(comment).getStringExtra("totid"));
		assertEquals("3", broadcast(forward).getStringExtra("totid"));
	}

	@Test
	public void feedbackCarriesVersionAndDevice() {
		// Utils.feedback opens the editor; the published text puts the feedback label, the version
		// 1.0, the device name and the software version before the typed text.
		Utils.feedback(app);
		EditorActivity editor = open(EditorActivity.class, started());
		send(editor, "很好用");
		String content = ((MBlog) publish(PUBLISH_OK).getSerializableExtra("new_mblog")).raw_content;
		desire.android.DeviceInfo device = desire.android.DeviceInfo.getDeviceInfo(app);
		assertEquals(app.getString(R.string.android_feedback) + app.getString(R.string.version) + "1.0 "
				+ device.getDeviceName() + " " + device.getDeviceSoftwareVersion() + " 很好用", content);
	}

	@Test
	public void editorControls() {
		EditorActivity editor = newBlog();
		// @ inserts the tip with its name selected.
		editor.findViewById(R.id.ib_insert_at).performClick();
		assertEquals("@昵称 ", editor.m_etMb.getText().toString());
		// The selection covers only the name, so typing replaces it while keeping the @ and the
		// trailing space.
		assertEquals("昵称", editor.m_etMb.getText().subSequence(editor.m_etMb.getSelectionStart(), editor.m_etMb.getSelectionEnd()).toString());

		// The topic picker returns "#name#"; topics are sorted by pinyin, 读书 first.
		editor.m_etMb.setText("");
		editor.findViewById(R.id.ib_insert_topic).performClick();
		Intent pick = started();
		// The topic picker is opened with TOPIC_TYPE 0.
		assertEquals(0, pick.getIntExtra("net.daldelia.t.action.TOPIC_TYPE", -1));
		HotTopicListActivity topics = open(HotTopicListActivity.class, pick);
		ListView lv = (ListView) topics.findViewById(R.id.lv_topiclist);
		// More than one row means the topics are in; the click on row 1 returns 读书.
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() > 1);
		lv.performItemClick(null, 1, 1);
		assertEquals(30, shadowOf(topics).getResultCode());
		// The picker ends with result code 30, handed to the editor as TOPIC_OK.
		shadowOf(editor).receiveResult(pick, EditorActivity.TOPIC_OK, shadowOf(topics).getResultIntent());
		assertEquals("#读书#", editor.m_etMb.getText().toString());

		// Face: the panel replaces the keyboard, a face goes in at the cursor.
		editor.m_etMb.setSelection(0);
		editor.findViewById(R.id.ib_face_keyboard).performClick();
		FaceView faces = (FaceView) editor.findViewById(R.id.face_view);
		assertEquals(View.VISIBLE, faces.getVisibility());
		faces.performItemClick(null, 0, 0);
		assertEquals("[微笑]#读书#", editor.m_etMb.getText().toString());

		// The text-limit unit asks, then clears.
		editor.findViewById(R.id.ll_text_limit_unit).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming clears the whole text.
		assertEquals("", editor.m_etMb.getText().toString());

		// Back asks before leaving.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(editor.isFinishing());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void topicPickerAndRotationOutliveFailures() {
		HotTopicListActivity topics = open(HotTopicListActivity.class, new Intent(app, HotTopicListActivity.class));
		ListView lv = (ListView) topics.findViewById(R.id.lv_topiclist);
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() > 1);
		// Every later request in this test goes to a port where nothing answers.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:1").commit();
		topics.findViewById(R.id.iv_topbar_refresh).performClick();
		TestSupport.waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.error_600)));
		// The refresh failed but the list loaded before it stays, so row 1 still returns #读书#.
		lv.performItemClick(null, 1, 1);
		assertEquals("#读书#", shadowOf(topics).getResultIntent().getStringExtra("topicok"));

		// A picture that can't be read: turning and confirming do nothing, cancel leaves.
		ImageRotationActivity rotation = open(ImageRotationActivity.class, new Intent(app, ImageRotationActivity.class)
				.putExtra("uri", Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
		// The missing file makes the load fail at once, with a toast.
		assertEquals(app.getString(R.string.downloadpic_failed), ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.iv_rotationLeft, R.id.iv_rotationRight, R.id.iv_rotationYES }) {
			rotation.findViewById(id).performClick();
		}
		// None of the three clicks finished the screen; only cancel does.
		assertFalse(rotation.isFinishing());
		rotation.findViewById(R.id.iv_rotationNo).performClick();
		assertTrue(rotation.isFinishing());
	}

	/** In a new post, picks a 40x20 picture from the gallery, turns it left and confirms; returns the editor, resumed. */
	private EditorActivity insertPicture() throws Exception {
		// Set before the editor starts, so its picture handling finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File png = new File(app.getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(png);
		// A blank 40x20 bitmap saved as a PNG in the cache directory.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
				new Intent(app, EditorActivity.class).putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", EditorActivity.LauchMode.NEW_BLOG)).setup();
		EditorActivity editor = controller.get();
		editor.findViewById(R.id.ib_insert_pic).performClick();
		// Item 1 of the insert-picture dialog opens the gallery, seen as an ACTION_PICK intent.
		clickDialog(1);
		Intent gallery = started();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Hands the editor the gallery's answer: the PNG's file uri, which then starts the
		// rotation screen.
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		// The editor is paused while the rotation screen runs and resumed after it finishes, as
		// when one activity covers another.
		controller.pause();
		ImageRotationActivity rotation = open(ImageRotationActivity.class, started());
		rotation.findViewById(R.id.iv_rotationLeft).performClick();
		rotation.findViewById(R.id.iv_rotationYES).performClick();
		assertTrue(rotation.isFinishing());
		controller.resume();
		return editor;
	}

	@Test
	public void pictureIsPublishedWithThePost() throws Exception {
		EditorActivity editor = insertPicture();
		assertTrue(editor.insertPicFlg);
		assertEquals(View.VISIBLE, editor.m_insertPicView.getVisibility());
		// The thumbnail (a quarter of 40x20) turned left.
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) editor.m_insertPicView.getDrawable()).getBitmap();
		// 40x20 quartered gives 10x5; turning it left gives 5 wide and 10 high.
		assertEquals(5, shown.getWidth());
		assertEquals(10, shown.getHeight());

		send(editor, "看图");
		MBlog mblog = (MBlog) publish(PUBLISH_OK).getSerializableExtra("new_mblog");
		// The post reached the server with one image.
		assertEquals(1, mblog.image_list.size());
	}

	@Test
	public void deletedPictureDoesNotReachTheServer() throws Exception {
		EditorActivity editor = insertPicture();
		// savePath is the file kept for the inserted picture; deleting it must remove that file.
		String path = editor.savePath;
		assertTrue(new File(path).exists());
		editor.findViewById(R.id.iv_insertpic).performClick();
		// Item 2 of the picture's dialog deletes it.
		clickDialog(2);
		assertEquals(View.GONE, editor.m_insertPicView.getVisibility());
		assertFalse(new File(path).exists());

		send(editor, "没有图");
		// The post reached the server with no image.
		assertEquals(0, ((MBlog) publish(PUBLISH_OK).getSerializableExtra("new_mblog")).image_list.size());
	}

	@Test
	public void atFriendPickerSearchesByPinyinInitialsAndReturnsTheChosen() {
		EditorActivity editor = newBlog();
		// A long press on @ opens the friend picker with FRIEND_TYPE 0.
		editor.findViewById(R.id.ib_insert_at).performLongClick();
		Intent pick = started();
		assertEquals(0, pick.getIntExtra("net.daldelia.t.action.FRIEND_TYPE", -1));
		FriendListActivity friends = open(FriendListActivity.class, pick);
		ListView lv = (ListView) friends.findViewById(R.id.lv_friendlist);
		// Two rows, one per followed friend.
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 2);
		// Zhangsan follows Amy and 李四, sorted by pinyin, each under its letter.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("李四", ((TextView) row.findViewById(R.id.tv_friendlist_name)).getText().toString());
		// Each row shows its pinyin initial; L for the row at position 1.
		assertEquals("L", ((TextView) row.findViewById(R.id.tv_friendlist_first)).getText().toString());

		// Chinese or pinyin initials: "ls" finds 李四, both letters in red.
		TextView query = (TextView) friends.findViewById(R.id.AutoCompleteTextView01);
		ListView search = (ListView) friends.findViewById(R.id.lv_serchlist);
		query.setText("四");
		// Typing Chinese matches the nick.
		assertEquals(1, search.getAdapter().getCount());
		query.setText("ls");
		// Typing pinyin initials matches the same friend.
		assertEquals(1, search.getAdapter().getCount());
		Spanned nick = (Spanned) ((TextView) search.getAdapter().getView(0, null, search).findViewById(R.id.tv_friendlist_name)).getText();
		ForegroundColorSpan red = nick.getSpans(0, nick.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		// The red span covers both matched characters.
		assertEquals(2, nick.getSpanEnd(red) - nick.getSpanStart(red));
		// Choosing the search hit adds it to the chosen set.
		search.performItemClick(null, 0, 0);

		// 李四 is now an often contact, first; Amy is chosen from the list.
		lv.performItemClick(null, 1, 1);
		TextView complete = (TextView) friends.findViewById(R.id.bt_friendlist_complete);
		// The done button counts the choices: two.
		assertEquals("完成2", complete.getText().toString());
		assertEquals(2, ((android.view.ViewGroup) friends.findViewById(R.id.ll_friendlist)).getChildCount());
		complete.performClick();
		// The picker ends with result code 20, handed to the editor as AT_FRIEND_OK.
		assertEquals(20, shadowOf(friends).getResultCode());
		shadowOf(editor).receiveResult(pick, EditorActivity.AT_FRIEND_OK, shadowOf(friends).getResultIntent());
		// Both names are inserted in choice order, each as @ plus the nick plus a space.
		assertEquals("@李四 @Amy ", editor.m_etMb.getText().toString());
	}

	@Test
	public void atFriendPickerKeepsAFormerFriendAndOutlivesAFailedLoad() {
		// Bob, an often contact, is no longer followed: he shows first and can be chosen.
		Friend bob = new Friend();
		bob.uid = "5";
		bob.nick = "Bob";
		// Seeds the often-contact cache with uid 5, who is not followed, so the list holds three
		// rows.
		DataCache.getInstance(app).save("often_friend", new ArrayList<Friend>(Arrays.asList(bob)), false);
		FriendListActivity friends = open(FriendListActivity.class, new Intent(app, FriendListActivity.class));
		ListView lv = (ListView) friends.findViewById(R.id.lv_friendlist);
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 3);
		assertEquals("Bob", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_friendlist_name)).getText().toString());
		lv.performItemClick(null, 0, 0);
		assertEquals("完成1", ((TextView) friends.findViewById(R.id.bt_friendlist_complete)).getText().toString());

		// Nothing cached and the server gone: typing finds nothing.
		DataCache.getInstance(app).save("my_friend", null, false);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:1").commit();
		FriendListActivity failed = open(FriendListActivity.class, new Intent(app, FriendListActivity.class));
		TestSupport.waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.error_600)));
		((TextView) failed.findViewById(R.id.AutoCompleteTextView01)).setText("ls");
		// Typing finds nothing because no friends were loaded.
		assertEquals(0, ((ListView) failed.findViewById(R.id.lv_serchlist)).getAdapter().getCount());
	}
}

/*
 * Lets the user write a new post, comment, forward or feedback, optionally with one picture, and
 * hands the text and picture path to PublishMblogService before closing at once. onCreate wires
 * the views, reads the launch mode and group id from the intent, and calls onLauchModeChanged to
 * set the visible controls, the title and the data each mode sends. A picture takes this route:
 * the image dialog, then the camera or gallery, then ImageRotationActivity, and finally onResume,
 * which reads the chosen path from static fields of MainTabActivity. FaceClickHelper switches
 * between the face panel and the soft keyboard by calling back into this activity. Static fields
 * in ChannelEdit and ChannelCategoryGlobal decide the channel label and the which_publish value,
 * and the ChannelEdit flags are reset whenever the user leaves.
 */
package net.daldelia.t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import desire.FileUtil;
import desire.android.DeviceInfo;

import java.io.File;
import java.io.Serializable;

import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.data.param.ChannelEdit;
import net.daldelia.t.data.param.CommentParam;
import net.daldelia.t.service.PublishMblogService;
import net.daldelia.t.utils.AppDirHelper;
import net.daldelia.t.utils.Utils;
import net.daldelia.t.view.EditBlogView;
import net.daldelia.t.view.FaceView;

/**
 * 编辑界面，用于用户编辑微博，编辑好后，服务开启后，发送给后台，编辑界面提供了，编辑界面就能够尽快退出去，只要把数据传到
 * 后台由后台提交
 */
public class EditorActivity extends BaseActivity {
	public View layout;
	public PopupWindow mPopupWindow;

	/**
	 * Same-time checkbox shown for comment and forward; the listener set in onCreate copies its
	 * state into m_bothCheck.
	 */
	private CheckBox m_cbPublishSelect;

	public EditBlogView m_etMb;

	private ProgressDialog m_dlgProgress;
	private TextView m_tvSelectDesc;

	/**
	 * add a button to allow user to select channel he wants to publish mblog
	 */
	private Button m_selectchannel;

	/**
	 * Read from the intent extra "net.daldelia.t.intent.extra.LAUCH_MODE". It decides which
	 * controls are shown, the title, and the "type" sent to the publish service: FEEDBACK,
	 * FORWARD, COMMENT, and OTHERS for every other mode.
	 */
	public enum LauchMode {
		CHANNEL_NEW_BLOG, NEW_BLOG, FEEDBACK, FORWARD, COMMENT,TOPIC

	}

	private ImageButton m_ibAt;
	private ImageButton m_ibTopic;

	private ImageButton m_ibPic;
	private ImageButton m_ibFace;

	private static final int REQUEST_CODE_GALLERY = 100;
	private static final int REQUEST_CODE_CAMERA = 101;
	/**
	 * These three are compared with resultCode, not requestCode, in onActivityResult, so the
	 * called activity picks the branch by the result code it returns.
	 */
	static final int AT_FRIEND_OK = 20;
	static final int SELECT_CHANNEL_OK = 10;
	static final int TOPIC_OK = 30;

	/**
	 * Ids passed to showDialog and built in onCreateDialog.
	 */
	static final int DIALOG_ALERT_IMPORT = 1001;
	static final int DIALOG_ALERT_IMPORT_DELETE = 1002;
	static final int DIALOG_ALERT_CLEAR_TEXT = 1003;

	private File m_sdcardTempFile;// 临时的辅助图片
	public ImageView m_insertPicView;// 用来显示选取的图片
	public LinearLayout myChannelLinearLayout;
	public LinearLayout firstChannelLinearLayout;// 分类频道 一级布局
	public LinearLayout secondChannelLinearLayout;
	public TextView tv_noChannel;// 当前频道 二级布局
	public boolean insertPicFlg = false;// 用来定义是否插入图片了

	InputMethodManager m_InputMethodManager;
	/**
	 * Sent as "bothCheck" only in FORWARD and COMMENT mode.
	 */
	private boolean m_bothCheck = false;

	private EditBlogView.OnEnterListener enterListener;

	private SoundPool sp;// 声明一个SoundPool
	private int music;// 定义一个整型用load（）；来设置suondID

	private ImageLoadingHelper m_ImageLoadingHelper;

	FaceView m_FaceView;

	private FaceClickHelper m_FaceClickHelper;
	private TopicHelper m_TopicHelper;

	private AtHelper m_AtHelper;

	/**
	 * Path of the picture confirmed in ImageRotationActivity; null until onResume receives one.
	 */
	String savePath = null;


	private String content;
	
	private String qid;
	private boolean m_TaskFree = true;

	/**
	 * Filled only in NEW_BLOG and CHANNEL_NEW_BLOG mode, from the INIT_TEXT extra.
	 */
	private String m_strInitText = null;

	private LauchMode m_lm;

	/**
	 * Built only in COMMENT mode; its totid is read when the comment is sent.
	 */
	private CommentParam cp = null;
	/**
	 * Set only in FORWARD mode; stays null if the TID extra is missing.
	 */
	private String strForwarTid = null;

	private int m_iTextLimit = 140;
	private int m_iCurrentTextLength = 0;
	private TextView m_ivTextLimit;
	
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or the lookups find no views.
		super.setView(R.layout.editor);
		initPopupWindow();

		initSound();

		m_InputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		m_selectchannel = (Button) findViewById(R.id.select_channel);
		m_selectchannel.setOnClickListener(this);

		m_ibPic = (ImageButton) findViewById(R.id.ib_insert_pic);
		m_ibPic.setOnClickListener(this);

		m_ibTopic = (ImageButton) findViewById(R.id.ib_insert_topic);
		m_ibTopic.setOnClickListener(this);

		
		m_ibAt = (ImageButton) findViewById(R.id.ib_insert_at);
		m_ibAt.setOnClickListener(this);
		
		m_ibFace = (ImageButton) findViewById(R.id.ib_face_keyboard);
		m_ibFace.setOnClickListener(this);

		/* EditText 的属性*/
		m_etMb = (EditBlogView) findViewById(R.id.et_mblog);
		m_etMb.setOnClickListener(this);
		

		
		
		m_FaceView = (FaceView) findViewById(R.id.face_view);
		m_FaceView.setFaceAdapter(m_FaceAdapter);

		// The helper keeps this activity and calls back setInputMethodVisibility,
		// setFaceViewVisibility and the icon methods.
		m_FaceClickHelper = new FaceClickHelper(this);//表情的帮助类

		// File name example: a thread time of 1234 ms gives "daldelia_tmp_1234.jpg" in the app's
		// tmp directory.
		File tmpDir = AppDirHelper.getNetInstance(this).getTmpDir();
		long current = SystemClock.currentThreadTimeMillis();
		String fileName = "daldelia_tmp_" + current+ ".jpg";
		m_sdcardTempFile = new File(tmpDir, fileName);

		m_ImageLoadingHelper = new ImageLoadingHelper(this);
		m_insertPicView = (ImageView) findViewById(R.id.iv_insertpic);

		m_TopicHelper = new TopicHelper(this);
		m_AtHelper = new AtHelper(this);
		// A long press on the @ button goes to AtHelper; a short click goes through onClick to
		// insertAtTips.
		m_ibAt.setOnLongClickListener(m_AtHelper);
		m_cbPublishSelect = (CheckBox) findViewById(R.id.rb_comment_sametime);
		// Keeps m_bothCheck equal to the checked state; tapping the description text toggles the
		// box too.
		m_cbPublishSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							m_bothCheck = true;
						} else {
							m_bothCheck = false;
						}
					}
				});

		/*
		 * 在对评论 转发的时候，显示 答复字样
		 */
		m_tvSelectDesc = (TextView) findViewById(R.id.tv_extra_feature_desc);
		m_tvSelectDesc.setOnClickListener(this);

		// Must be read before the channel label code and onLauchModeChanged, which both branch on
		// it.
		m_lm = (LauchMode) getIntent().getSerializableExtra(
				"net.daldelia.t.intent.extra.LAUCH_MODE");

		/*
		 * 显示要发布到的频道名称
		 */
		if (m_lm == LauchMode.CHANNEL_NEW_BLOG) {
			if ((ChannelCategoryGlobal.currentChannelId) != null) {
				m_selectchannel.setText(ChannelCategoryGlobal.currentChannelName);
			} else if (ChannelEdit.Channel_wantPulishToWhichChannel_NAME != null) {
				m_selectchannel
						.setText(ChannelEdit.Channel_wantPulishToWhichChannel_NAME);
			}
		} else {
			if (ChannelEdit.wantPulishToWhichChannel_NAME != null) {
				m_selectchannel
						.setText(ChannelEdit.wantPulishToWhichChannel_NAME);
			}
		}
		// Read before onLauchModeChanged, which hides channel and same-time controls when a group
		// id is present.
		qid = getIntent().getStringExtra("net.daldelia.t.intent.extra.QUN_ID");

		onLauchModeChanged(m_lm);
		// The expression is true whenever m_strInitText is non-null, so an empty but non-null text
		// still goes through setEditText.
		if ((m_strInitText == null && TextUtils.isEmpty(m_strInitText)) == false) {
			setEditText(m_strInitText);
		}
		enterListener = new EditBlogView.OnEnterListener() {
			@Override
			public void onEnterKey() {
			}

		};

		m_etMb.setOnEnterListener(enterListener);
		

	}

	/**
	 * 提示user,后台正在处理，请稍候
	 * 
	 * @param state
	 */
	private void showProgressDialog(int messageId) {
		// The dialog cannot be cancelled by the user; it stays up until closeProgressDialog.
		m_dlgProgress = ProgressDialog.show(this, null, getString(messageId));
		m_dlgProgress.setCancelable(false);
	}

	private void closeProgressDialog() {
		// Needs a prior showProgressDialog, since m_dlgProgress is null until then.
		m_dlgProgress.dismiss();
	}

	/**
	 * 根据启动模式，初始化每个控件，对象的状态
	 */
	private void onLauchModeChanged(LauchMode mode) {
		String title = null;
		// TOPIC matches no case, so its title stays null and no control changes.
		switch (mode) {
		case FEEDBACK:
			title = getString(R.string.feedback);
			m_selectchannel.setVisibility(View.GONE);
			break;
		case COMMENT:
			m_selectchannel.setVisibility(View.GONE);
			m_ibPic.setVisibility(View.GONE);

			findViewById(R.id.ll_operation_thesame).setVisibility(View.VISIBLE);
			m_tvSelectDesc.setText(R.string.comment_add_forward);
			title = getString(R.string.title_comment_mblog);

			// Falls back to an empty id when the TO_TID extra is missing.
			String totid = "";
			Serializable tidSerializable = getIntent().getSerializableExtra(
					"net.daldelia.t.intent.extra.TO_TID");
			if (tidSerializable != null) {
				totid = tidSerializable.toString();
			}
			// Inside a group (qid set) the same-time option is hidden, though m_bothCheck keeps
			// its last value.
			if (qid != null) {
				m_cbPublishSelect.setVisibility(View.INVISIBLE);
				m_tvSelectDesc.setVisibility(View.INVISIBLE);
			}
			cp = new CommentParam(this, totid);
			break;
		case FORWARD:
			// Forwarding pre-fills the editor with the forward title string.
			m_etMb.setText(R.string.title_forward_mblog);
			m_ibPic.setVisibility(View.GONE);
			m_selectchannel.setVisibility(View.GONE);

			findViewById(R.id.ll_operation_thesame).setVisibility(View.VISIBLE);
			m_tvSelectDesc.setText(R.string.forward_add_comment);
			title = getString(R.string.title_forward_mblog);

			Serializable tidSerializable2 = getIntent().getSerializableExtra(
					"net.daldelia.t.intent.extra.TID");
			if (tidSerializable2 != null) {
				strForwarTid = tidSerializable2.toString();
			}
			if (qid != null) {
				m_cbPublishSelect.setVisibility(View.INVISIBLE);
				m_tvSelectDesc.setVisibility(View.INVISIBLE);
			}

			break;
		case NEW_BLOG:
		// Both new-post modes share this setup; only the channel label and which_publish differ
		// later.
		case CHANNEL_NEW_BLOG:
			if (qid != null) {
				m_selectchannel.setVisibility(View.GONE);
			}
			title = getString(R.string.title_new_mblog);
			Serializable serializableString = getIntent().getSerializableExtra(
					"net.daldelia.t.intent.extra.INIT_TEXT");
			if (serializableString != null) {
				m_strInitText = serializableString.toString();
			}

		}
	    
		// Each branch passes the same back label, title and send label.
		if (ChannelEdit.isCanSelectChannel) {//是否能选择频道
			if (ChannelEdit.isFromChannel) {//是否来自频道
				super.setTitleBar(1, getString(R.string.imageviewer_back),
						title, getString(R.string.title_button_send));
			}

			else {
				super.setTitleBar(1, getString(R.string.imageviewer_back),
						title, getString(R.string.title_button_send));
			}
		} else {
			super.setTitleBar(1, getString(R.string.imageviewer_back), title,
					getString(R.string.title_button_send));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_text_limit_unit:
			// With empty text there is nothing to clear, so no dialog is shown.
			if (TextUtils.isEmpty(m_etMb.getText().toString())) {
				return;
			}
			showDialog(DIALOG_ALERT_CLEAR_TEXT);
			break;

		case R.id.et_mblog:
			m_FaceClickHelper.displayInputMethod();
			break;
			
		case R.id.tv_extra_feature_desc:
			// Changing the box fires its listener, which updates m_bothCheck.
			if (m_cbPublishSelect.isChecked()) {
				m_cbPublishSelect.setChecked(false);
			} else {
				m_cbPublishSelect.setChecked(true);
			}
			break;
		// Both the add button and the picture button open the dialog with a delete item once a
		// picture is attached.
		case R.id.btnImageAdd:
			if (insertPicFlg) {
				showDialog(DIALOG_ALERT_IMPORT_DELETE);
			} else {
				showDialog(DIALOG_ALERT_IMPORT);
			}
			break;
		case R.id.ib_insert_pic:
			if (insertPicFlg) {
				showDialog(DIALOG_ALERT_IMPORT_DELETE);
			} else {
				showDialog(DIALOG_ALERT_IMPORT);
			}
			break;
		// Tapping the preview always offers the delete item, since a preview exists only after a
		// picture was taken.
		case R.id.iv_insertpic:
			showDialog(DIALOG_ALERT_IMPORT_DELETE);
			break;
		case R.id.ib_insert_topic:
			m_TopicHelper.insertTopicTips();
			
			break;
		case R.id.ib_insert_at:
			m_AtHelper.insertAtTips();
			break;

		case R.id.ib_face_keyboard:
			m_FaceClickHelper.onClick(v);
			
			break;
		case R.id.select_channel:
			/*
			 * 在频道中发布时只能发布到当前频道
			 */
			if (m_lm == LauchMode.CHANNEL_NEW_BLOG) {
				if (ChannelCategoryGlobal.currentChannel != null) {
					Toast.makeText(this, "在频道发布微博只能发布到当前频道", Toast.LENGTH_LONG)
							.show();
					return;
				}
			}

			Intent intent = new Intent(this, GoodhereActivity.class);
			// MODE 1 tells GoodhereActivity the pick is for channel mode, 0 for other modes.
			if (m_lm == LauchMode.CHANNEL_NEW_BLOG) {
				intent.putExtra("net.daldelia.t.intent.extra.MODE", 1);
			} else {
				intent.putExtra("net.daldelia.t.intent.extra.MODE", 0);
			}
			// Request code 0 is not checked; the pick comes back through the SELECT_CHANNEL_OK
			// result code.
			startActivityForResult(intent, 0);

			break;
		default:
			// Ids not handled here go to BaseActivity.
			super.onClick(v);
			break;
		}
	}

	
	
	/**
	 * Called by FaceClickHelper when it switches between panel and keyboard.
	 */
	public void setFaceViewVisibility(boolean isTrue) {
		if (isTrue) {
			m_FaceView.setVisibility(View.VISIBLE);
		} else {
			m_FaceView.setVisibility(View.GONE);

		}
		
	}

	public void showFaceImageSrc() {
		// The face icon is shown while the keyboard is up, so the button offers the panel.
		m_ibFace.setImageResource(R.drawable.btn_insert_face);
	}

	public void showKeyBoardImageSrc() {

		// The keyboard icon is shown while the face panel is up, so the button offers the
		// keyboard.
		m_ibFace.setImageResource(R.drawable.btn_insert_keyboard);
	}

	/**
	 * Inserts "[faceName]" at the cursor, in place of any selected text, and keeps the rest of the
	 * text. Example: text "ab", cursor 1, name "smile" gives "a[smile]b" with the cursor at
	 * 1 + 7 = 8. The whole text is rebuilt and passed through Utils.highlightContent before it is
	 * set back.
	 */
	private FaceView.FaceAdapter m_FaceAdapter = new FaceView.FaceAdapter() {

		@Override
		public void doAction(int position, String faceName) {
			EditBlogView editText = m_etMb;
			int selStart = editText.getSelectionStart();
			int selEnd = editText.getSelectionEnd();

			String editTextStr = editText.getText().toString();
			String contentStr = "[" + faceName + "]";

			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			spannableStringBuilder.append(editTextStr, 0, selStart);
			spannableStringBuilder.append(contentStr);
			spannableStringBuilder.append(editTextStr, selEnd,
					editTextStr.length());
			Utils.highlightContent(EditorActivity.this,
					spannableStringBuilder);

			editText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
			// Places the cursor just after the inserted tag in the rebuilt text.
			editText.setSelection(selStart + contentStr.length());
		}
	};

	public void setInputMethodVisibility(boolean isTrue) {
		// Does nothing before onCreate has set both fields.
		if (m_InputMethodManager != null && m_etMb != null) {
			if (isTrue) {
				m_InputMethodManager.showSoftInput(m_etMb, 0);
			} else {
				// Hides only if the input method is bound to m_etMb; HIDE_NOT_ALWAYS lets a
				// keyboard the user opened explicitly stay.
				if (m_InputMethodManager.isActive(m_etMb)) {
					m_InputMethodManager.hideSoftInputFromWindow(m_etMb
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	private void goToCameraActivity() {
		// Without a mounted SD card the camera has nowhere to write, so only a toast is shown.
		if (!Utils.hasSDCardMounted()) {
			Utils.showToast(this, R.string.sdcard_not_exists, Toast.LENGTH_SHORT);
			return;
		}

		if (m_sdcardTempFile != null) {
			// EXTRA_OUTPUT makes the camera write the full image into m_sdcardTempFile, so the
			// result is read from that file and not from the returned intent.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(m_sdcardTempFile));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}

	private void goToMediaActivity() {
		// ACTION_PICK on external images; the chosen item's URI comes back in data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK, null);// 选择图片
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY)
				&& resultCode == Activity.RESULT_OK) {
			Uri imagePath = null;
			// The camera returns no URI here; the file existing is what shows a photo was taken.
			if (requestCode == REQUEST_CODE_CAMERA) {
				if (Utils.hasFileExists(m_sdcardTempFile)) {
					imagePath = Uri.fromFile(m_sdcardTempFile);
				}
			} else {
				imagePath = data.getData();
			}
			if (imagePath != null) {
				Intent intent;
				// Started without a result; the confirmed picture comes back through
				// MainTabActivity fields read in onResume.
				intent = new Intent(this, ImageRotationActivity.class);
				intent.putExtra("uri", imagePath);
				startActivity(intent);
			}
		}

		// These checks run for any requestCode; data and its extras must be present when these
		// codes come back.
		if (resultCode == SELECT_CHANNEL_OK) {
			String okString = data.getExtras().getString("selectok");
			m_selectchannel.setText(okString);
		}
		
		if (resultCode == AT_FRIEND_OK) {
			String okString = data.getExtras().getString("atok");
			// Appends the chosen text at the end and moves the cursor there.
			m_etMb.setText(m_etMb.getText() + okString);
			Selection.setSelection(m_etMb.getText(), m_etMb.getText().length());

		}
		if(resultCode==TOPIC_OK){
			
			String okString = data.getExtras().getString("topicok");
			m_etMb.setText(m_etMb.getText() + okString);
			Selection.setSelection(m_etMb.getText(), m_etMb.getText().length());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// showDialog keeps each built dialog per id, so both picture dialogs are built once each.
		switch (id) {
		case DIALOG_ALERT_IMPORT:
		case DIALOG_ALERT_IMPORT_DELETE:
			builder.setTitle(R.string.menu_settings);
			String camera = getString(R.string.menu_camera);
			String gallery = getString(R.string.menu_gallery);
			String delete = getString(R.string.menu_delete_image);
			// Item index 2, delete, exists only in the DIALOG_ALERT_IMPORT_DELETE list.
			builder
					.setItems(
							id == DIALOG_ALERT_IMPORT_DELETE ? new CharSequence[] {
									camera, gallery, delete }
									: new CharSequence[] { camera, gallery },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										goToCameraActivity();
										break;
									case 1:
										goToMediaActivity();
										break;
									case 2:
										deleteSDCardTempFile();
										break;
									default:
										Log.v("EDITOR", "Image Dialog onClick Error");
									}
								}
							});
			dlg = builder.create();
			break;
		case DIALOG_ALERT_CLEAR_TEXT:

			builder.setTitle(R.string.attention);
			builder.setMessage(R.string.tips_clear_text);
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_etMb.setText("");
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dlg = builder.create();
			break;
		}

		return dlg;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back always asks for confirmation first; the key is not passed on in this case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips_exit_edit);
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Leaving drops the picture files and clears the ChannelEdit flags
							// before closing.
							deleteSDCardTempFile();
							ChannelEdit.isFromChannel = false;
							ChannelEdit.isCanSelectChannel = false;
							finish();
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			super.onKeyDown(keyCode, event);
		}
		// Returns false for every key, after calling BaseActivity for keys other than back.
		return false;
	}

	private void deleteSDCardTempFile() {
		// Removes the camera file, hides and clears the preview, resets the loader and the flag,
		// then removes the rotated picture.
		FileUtil.deleteDependon(m_sdcardTempFile);
		m_ibPic.setVisibility(View.VISIBLE);
		m_insertPicView.setImageBitmap(null);
		m_insertPicView.setVisibility(View.GONE);
		m_ImageLoadingHelper.reset();
		insertPicFlg = false;

		// The field itself stays set; when sending, a missing file turns image_path into an empty
		// string.
		if (savePath != null) {
			File file = new File(savePath);
			if (file.exists()) {
				FileUtil.deleteDependon(file);
			}
		}

	}

	protected void onDestory() {
		deleteSDCardTempFile();
		super.onDestroy();
	}

	@Override
	protected void onDestroy() {
		// Frees the sound loaded in initSound.
		sp.release();
		super.onDestroy();
	}

	/** Takes the picture confirmed in ImageRotationActivity. */
	@Override
	protected void onResume() {
		super.onResume();
		if (MainTabActivity.isFromImageRotation) {
			// The flag is cleared first, so a later resume does not load the same picture again.
			MainTabActivity.isFromImageRotation = false;
			savePath = MainTabActivity.picAbsolute;
			m_insertPicView.setImageBitmap(BitmapFactory.decodeFile(savePath));
			m_insertPicView.setVisibility(View.VISIBLE);
			insertPicFlg = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * LEFT_BUTTON 为返回，RIGHT_BUTTON 为发送
	 */
	@Override
	protected void handleTitleBarEvent(int type) {
		if (type == LEFT_BUTTON) {
			// Same flag reset as the confirmed back key, then close.
			ChannelEdit.isFromChannel = false;
			ChannelEdit.isCanSelectChannel = false;
			finish();
		} else if (type == MIDDLE_BUTTON) {

		} else if (type == RIGHT_BUTTON) {
			
			// Returns early when m_TaskFree is false.
			if(m_TaskFree==false){
				return;
			}
			
			content = m_etMb.getText().toString();

			// Empty text shows a toast and keeps the editor open.
			if (content == null || TextUtils.isEmpty(content)) {

				Utils.showToast(this, R.string.publish_content_not_emtpy,
						Toast.LENGTH_SHORT);
				return;
			}

			// A local copy, so the field keeps its path; it becomes "" when FileUtil.hasExists
			// reports no file.
			String savePath = this.savePath;
			System.out.println("sdf----->" + savePath);

			if (!FileUtil.hasExists(savePath)) {
				savePath = "";
			}

			Intent intent = new Intent(this, PublishMblogService.class);
			Bundle bundle = new Bundle();
			switch (m_lm) {

			case FEEDBACK:

				DeviceInfo deviceInfo = DeviceInfo
						.getDeviceInfo(this);
				String deviceName = deviceInfo.getDeviceName();

				String softversion = deviceInfo
						.getDeviceSoftwareVersion();

				// Feedback text is the feedback label, the version label, the app version, device
				// name and software version separated by spaces, then the user's text.
				content = getString(R.string.android_feedback)
						+ getString(R.string.version)
						+ Utils.getAppVersionName(this) + " " + deviceName
						+ " " + softversion + " " + content;
				bundle.putString("type", "FEEDBACK");
				bundle.putString("content", content);
				bundle.putString("image_path", savePath);

				break;
			case FORWARD:

				bundle.putString("type", "FORWARD");
				bundle.putString("content", content);
				bundle.putBoolean("bothCheck", m_bothCheck);
				// Null here when the TID extra was missing.
				bundle.putString("forwardTid", strForwarTid);
				bundle.putString("image_path", savePath);
				if (qid != null) {
					bundle.putString("qid", qid);
				}
				break;
			case COMMENT:

				bundle.putString("type", "COMMENT");
				bundle.putString("content", content);
				bundle.putBoolean("bothCheck", m_bothCheck);
				// cp is set because COMMENT mode built it in onLauchModeChanged.
				bundle.putString("totid", cp.totid);
				bundle.putString("image_path", savePath);

				if (qid != null) {
					bundle.putString("qid", qid);
				}

				break;

			// Covers NEW_BLOG, CHANNEL_NEW_BLOG and TOPIC, all sent as "OTHERS".
			default:
				bundle.putString("type", "OTHERS");
				bundle.putString("content", content);

				bundle.putString("image_path", savePath);

				// Only channel mode adds which_publish: 1 inside a specific channel, 2 otherwise.
				if (m_lm == LauchMode.CHANNEL_NEW_BLOG) {
					if (ChannelCategoryGlobal.currentChannel != null) {// 在具体的频道中，
						bundle.putInt("which_publish", 1);
					} else {
						bundle.putInt("which_publish", 2);
					}
				}

				if (qid != null) {
					bundle.putString("qid", qid);
				}
				break;
			}

			intent.putExtras(bundle);

			// The service does the upload, so the editor closes right after starting it.
			startService(intent);
			
			this.finish();
			// Only the camera temp file is deleted here; the picture at savePath is sent by path
			// and kept.
			FileUtil.deleteDependon(m_sdcardTempFile);
			Utils.showToast(getApplicationContext(), getResources()
					.getString(R.string.publishing), Toast.LENGTH_LONG);

		}
	}

	private void setEditText(String strInitText) {
		SpannableString spannableString = new SpannableString(strInitText);
		// Highlights the initial text the same way face insertion does, then puts the cursor at
		// its end.
		Utils.highlightContent(this, spannableString);
		m_etMb.setText(spannableString, TextView.BufferType.SPANNABLE);
		m_etMb.setSelection(spannableString.length());
	}

	private void initSound() {
		// Up to 10 streams on the system stream; music holds the id load returns.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(this, R.raw.newblogtoast, 1);
	}

	/**
	 * @Name: initPopupWindow
	 * @Description: 初始化PopWindow
	 * @Return: void 返回类型
	 */
	public void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the window is wrap-content wide and 500 pixels high.
		layout = inflater.inflate(R.layout.select_publish_which_channel_activity, null);
		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, 500,
				true);
		// 控制popupwindow消失，空白区域点击
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);

		// 设置popupwindow进入退出方式
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

	}

}

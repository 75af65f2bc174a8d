package net.daldelia.t;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import net.daldelia.t.data.param.NoticeNumber;
import net.daldelia.t.fragment.HomeMblogFragmentActivity;
import net.daldelia.t.logic.DownloadService;
import net.daldelia.t.task.CheckVersionTask;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.Constants;
import net.daldelia.t.utils.Utils;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener	{
	public static String picAbsolute = null;
	public static boolean isFromImageRotation = false;
	// 是否刷新主页数据
	public static boolean RELOAD_HOME_MBLOG_LIST = false;
	public static boolean RELOAD_AT_MY_MBLOG_LIST = false;
	public static boolean RELOAD_COMMENT_MY_MBLOG_LIST = false;
	public static boolean RELOAD_MESSAGE_GROUP = false;
	public static boolean RELOAD_PM = false;
	public static boolean RELOAD_USER_INFO = false;
	public static boolean m_canCheckVersion = true;

	// 是否采用内置、外置浏览器：true-内置；false-外置
	public static boolean myBrowser = true;

	public static boolean m_IsFinished = false;

	private int m_iMode = 5;
	private boolean to_refresh=true;
	private TabHost m_Host;
	private Intent m_MBlogIntent;
	private Intent m_ChannelIntent;
	private Intent m_UserInfoIntent;
	private Intent m_PlazaIntent;
	private Intent m_MoreIntent;
	private Intent m_InfoIntent;
	private RadioGroup m_Group;
	private RadioButton m_RadioButtons[];

	public SharedPreferences sharedPreferences;
	public TextView tv_noticeHomeScrollAllNumber;
	public TextView tv_noticeMessageAllNumber;
	private SoundPool sp;
	private int music;
	public NoticeReceiver noticeReceiver ;

	private BroadcastReceiver m_VersionReceiver = null;
	private String m_downloadUrl = "";

	public class NoticeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String dowhat=intent.getStringExtra("dowhat");
			boolean sound = sharedPreferences.getBoolean("sound", true);
			if (action.equals("net.daldelia.t.action.NOTICE")) {
				int topic_number=NoticeNumber.new_topic;
				if(topic_number!=0&&topic_number<10){
					tv_noticeHomeScrollAllNumber.setText(topic_number+"");
					tv_noticeHomeScrollAllNumber.setVisibility(View.VISIBLE);
				} else if (topic_number>=10) {
					tv_noticeHomeScrollAllNumber.setText("N");
					tv_noticeHomeScrollAllNumber.setVisibility(View.VISIBLE);
				} else {
					tv_noticeHomeScrollAllNumber.setVisibility(View.GONE);
				}

				int message_number=NoticeNumber.at_new+NoticeNumber.comment_new+NoticeNumber.newpm;
				if(message_number!=0&&message_number<10){
					tv_noticeMessageAllNumber.setText(message_number+"");
					tv_noticeMessageAllNumber.setVisibility(View.VISIBLE);
				} else if (message_number>=10) {
					tv_noticeMessageAllNumber.setText("N");
					tv_noticeMessageAllNumber.setVisibility(View.VISIBLE);
				} else {
					tv_noticeMessageAllNumber.setVisibility(View.GONE);
				}

				if (NoticeNumber.isInitMessageGroup) {
					if (NoticeNumber.at_new > 0) {
						MessageGroupActivity.btnTitleAt.setText(getString(R.string.main_at) + "(" + NoticeNumber.at_new + ")");
					} else {
						MessageGroupActivity.btnTitleAt.setText(getString(R.string.main_at));
					}

					if (NoticeNumber.comment_new > 0) {
						MessageGroupActivity.btnTitleComment.setText(getString(R.string.main_comment) + "(" + NoticeNumber.comment_new + ")");
					} else {
						MessageGroupActivity.btnTitleComment.setText(getString(R.string.main_comment));
					}

					if (NoticeNumber.newpm > 0) {
						MessageGroupActivity.btnTitleMessage.setText(getString(R.string.main_message) + "(" + NoticeNumber.newpm + ")");
					} else {
						MessageGroupActivity.btnTitleMessage.setText(getString(R.string.main_message));
					}
				}



				if(dowhat.equals("release_shouye_number")){
					tv_noticeHomeScrollAllNumber.setVisibility(View.GONE);
				}else if(dowhat.equals("release_atmy_number")){
					MessageGroupActivity.btnTitleAt.setText(getString(R.string.main_at));
				}else if(dowhat.equals("release_commentmy_number")){
					MessageGroupActivity.btnTitleComment.setText(getString(R.string.main_comment));
				}else if(dowhat.equals("release_pm_number")){
					MessageGroupActivity.btnTitleMessage.setText(getString(R.string.main_message));
				}
			}
		}
	}


	public class VersionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("net.daldelia.t.action.NEW_VERSION")) {
				int code = intent.getIntExtra("net.daldelia.t.intent.extra.CODE", 0);
				String upgradeTips = intent.getStringExtra("net.daldelia.t.intent.extra.UPGRADE_TIPS");
				m_downloadUrl = intent.getStringExtra("net.daldelia.t.intent.extra.DOWNLOAD_URL");
				int mustUpgrade = intent.getIntExtra("net.daldelia.t.intent.extra.MUST_UPGRADE", 0);
				String mode = intent.getStringExtra("net.daldelia.t.intent.extra.MODE");

				if (code == 600) {
					if(TextUtils.isEmpty(upgradeTips)) {
						upgradeTips = getString(R.string.tips_upgrade);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(upgradeTips);
					builder.setPositiveButton(R.string.upgrade_now,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									if (!TextUtils.isEmpty(m_downloadUrl)) {
										Intent intent = new Intent(MainTabActivity.this, DownloadService.class);
										intent.putExtra("download_url", m_downloadUrl);
										startService(intent);
									} else {
										Toast.makeText(MainTabActivity.this, R.string.get_download_url_fail, Toast.LENGTH_SHORT).show();
									}
								}
							});
					if (mustUpgrade == 0) {
						builder.setNegativeButton(R.string.upgrade_next,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					}
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return true;
						}
					});
					builder.create().show();
				} else if (code == 601) {
					if (mode.equals("manual")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.is_new_version);
						builder.setPositiveButton(R.string.sure,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
						});
						builder.create().show();					
					}
				} else if (code == 611 || code == 610) {
                    int msgResId = (code == 610) ? R.string.app_key_not_exist : R.string.not_allowed_client;
					AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(msgResId);
					builder.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
									dialog.dismiss();
								}
					});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return true;
						}
					});					
					builder.create().show();
				} else if (code == 500) {
					Utils.showToast(MainTabActivity.this, R.string.check_version_error, Toast.LENGTH_LONG);
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sp=new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        music=sp.load(this,R.raw.notificationsound,1);
		if(noticeReceiver==null){
			noticeReceiver = new NoticeReceiver();
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction("net.daldelia.t.action.NOTICE");
			registerReceiver(noticeReceiver, filter1);
		}

		if (m_VersionReceiver == null) {
			m_VersionReceiver = new VersionBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.daldelia.t.action.NEW_VERSION");
			// Not exported: only this app's own CheckVersionTask can hand it a download address.
			registerReceiver(m_VersionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}

		// 每隔一周自动检查一次新版本
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		long last_date = pref.getLong("checkVersion_lastDate", 0);
		long now_date = System.currentTimeMillis();

		if (last_date == 0) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("checkVersion_lastDate", now_date);
			editor.commit();
		} else if (now_date - last_date > DateUtils.WEEK_IN_MILLIS) {
			checkVersion("auto");

			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("checkVersion_lastDate", now_date);
			editor.commit();
		}
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);		
		setContentView(R.layout.accounts_activity);
		
		MyListApplication.getInstance().addActivity(this);
		
		// 初始化和读取设置
		init();
		loadSetting();
	}
	
	/** 初始化UI */
	protected void init() {
		tv_noticeMessageAllNumber=(TextView) findViewById(R.id.tv_noticeMessageAllNumber);
		tv_noticeHomeScrollAllNumber=(TextView) findViewById(R.id.tv_noticeHomeScrollAllNumber);
		m_Host = getTabHost();
		m_MBlogIntent = new Intent(this, HomeMblogFragmentActivity.class);
		m_ChannelIntent = new Intent(this, net.daldelia.t.ChannelTabActivity.class);
		m_UserInfoIntent = new Intent(this, FriendTabActivity.class);
		m_PlazaIntent = new Intent(this, SquareActivity.class);
		m_InfoIntent = new Intent(this, MessageGroupActivity.class);
		// 通知消息群
		Intent intent = getIntent();

		if (intent.getIntExtra("net.daldelia.t.CENTER_NOTICE", 0) != 0) {
			m_MBlogIntent.putExtra("net.daldelia.t.CENTER_NOTICE", 1);
		}

		switch (intent.getIntExtra("net.daldelia.t.CENTER_NOTICE", 0))
		{
		case 300:
			m_InfoIntent.putExtra("net.daldelia.t.CENTER_NOTICE", 300);
			break;
		case 301:
			m_InfoIntent.putExtra("net.daldelia.t.CENTER_NOTICE", 301);
			break;
		case 302:
			m_InfoIntent.putExtra("net.daldelia.t.CENTER_NOTICE", 302);
			break;
		}
		

		m_MoreIntent = new Intent(this, MoreActivity.class);
		
		// 初始化Tabs
		setupIntent();

		// 初始化Radios
		initRadios();

		// 判断进入的模式
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		int iStart = pref.getInt("first_customization", 1);

		if (intent.getIntExtra("net.daldelia.t.TOP_NOTICE", 0) == 1) {
			m_PlazaIntent.putExtra("net.daldelia.t.TOP_NOTICE", 1);
			iStart = 3;
		}

		switch (iStart) {
		case 1:
			switchMode(0);
			break;

		case 2:
			switchMode(1);
			break;

		case 3:
			switchMode(2);
			break;

		default:
			break;
		}
	}
	
	/** 加载设置 */
	private void loadSetting()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		myBrowser = pref.getBoolean("my_browser", true);
	}
	/**
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		String action = intent.getAction();

		if (action != null) {
			if (action.equals("net.daldelia.t.action.GO_BACK_HOME")) {
				switchMode(0);
			} else if (action.equals("net.daldelia.t.action.LOGIN")) {
				RELOAD_HOME_MBLOG_LIST = true;
				RELOAD_AT_MY_MBLOG_LIST = true;
				RELOAD_COMMENT_MY_MBLOG_LIST = true;
				RELOAD_MESSAGE_GROUP = true;
				RELOAD_PM = true;
				RELOAD_USER_INFO = true;

				// 用户登录成功
				switchMode(0);
			} else if (action.equals("net.daldelia.t.action.RELOGIN")) {
				AccountUtils.set(null);

				Intent in = new Intent(this, SwitchUserActivity.class);
				startActivity(in);
				finish();
			} else if (action.equals("net.daldelia.t.action.CLOSE")) {
				AccountUtils.set(null);
				finish();
			}
		}

		if (intent.getIntExtra("net.daldelia.t.TOP_NOTICE", 0) == 1) {
			m_Host.setCurrentTabByTag("search_tab");
			m_iMode = 2;
			switchMode(m_iMode);

			Intent topicIntent = new Intent(this, TopMblogListActivity.class);
			topicIntent.putExtra("net.daldelia.t.action.TOPIC_TYPE", 1);
			startActivity(topicIntent);
		}

		if (intent.getIntExtra("net.daldelia.t.CENTER_NOTICE", 0) != 0) {
			m_Host.setCurrentTabByTag("message_tab");
			m_iMode = 3;
			switchMode(m_iMode);
			MessageGroupActivity.pick(intent.getIntExtra("net.daldelia.t.CENTER_NOTICE", 0));
		}
		
		super.onNewIntent(intent);
	}
	/**
	 * 切换不同模式
	 * 
	 * @param nMode
	 *            要切换到的模式
	 */
	private void switchMode(int nMode)
	{
		m_iMode = nMode;

		if ((m_iMode < 0) || (m_iMode > 7) || (m_iMode == 1)) {
			m_iMode = 0;
		}

		for (int i = 0; i < 5; i++)
		{
			if (nMode == i) {
				m_RadioButtons[i].toggle();
				break;
			}
		}
	}
	
	/**
	 * 设置Intent
	 * 
	 */
	private void setupIntent()
	{
		m_Host.clearAllTabs();
		String strTitles = getString(R.string.main_home);
		m_Host.addTab(m_Host.newTabSpec("mblog_tab").setIndicator(strTitles).setContent(m_MBlogIntent));
		strTitles = getString(R.string.main_channel);
		m_Host.addTab(m_Host.newTabSpec("channel_tab").setIndicator(strTitles).setContent(m_ChannelIntent));
		strTitles = getString(R.string.main_search);
		m_Host.addTab(m_Host.newTabSpec("search_tab").setIndicator(strTitles).setContent(m_PlazaIntent));
		strTitles = getString(R.string.main_news);
		m_Host.addTab(m_Host.newTabSpec("message_tab").setIndicator(strTitles).setContent(m_InfoIntent));
		strTitles = getString(R.string.main_more);
		m_Host.addTab(m_Host.newTabSpec("more_tab").setIndicator(strTitles).setContent(m_MoreIntent));
	}
	
	/**
	 * 初始化Radios
	 * 
	 */
	private void initRadios()
	{
		// listener
		m_Group = (RadioGroup) findViewById(R.id.main_radio);
		m_RadioButtons = new RadioButton[5];

		for (int i = 0; i < 5; i++)
		{
			String strTag = "radio_button" + i;
			m_RadioButtons[i] = (RadioButton) m_Group.findViewWithTag(strTag);
			m_RadioButtons[i].setOnCheckedChangeListener(this);
			m_RadioButtons[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==m_RadioButtons[0]){
			// 首页刷新
			if(to_refresh){
				((HomeMblogFragmentActivity) getCurrentActivity()).homeMblogList.reload();
			}
			to_refresh=true;
		}else{
			to_refresh=false;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		for (int i = 0; i < 5; i++)
		{
			if (buttonView == m_RadioButtons[i]) {
				if (isChecked) {
					switch (i) {
					case 0:
						m_Host.setCurrentTabByTag("mblog_tab");
						break;

					case 1:
						m_Host.setCurrentTabByTag("channel_tab");
						break;
						
					case 2:
						m_Host.setCurrentTabByTag("search_tab");
						break;
						
					case 3:
						m_Host.setCurrentTabByTag("message_tab");
						break;
						
					case 4:
						m_Host.setCurrentTabByTag("more_tab");
						break;
						
					default:
						break;
					}

					m_iMode = i;
					break;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, 1, 1, getString(R.string.menu_settings)).setIcon(R.drawable.menu_setting);
		menu.add(1, 2, 2, getString(R.string.menu_account_manage)).setIcon(R.drawable.menu_switchuser);
		menu.add(1, 3, 3, getString(R.string.menu_check_update)).setIcon(R.drawable.menu_version);
		menu.add(2, 4, 4, getString(R.string.menu_feedback)).setIcon(R.drawable.menu_feedback);
		menu.add(2, 5, 5, getString(R.string.title_about)).setIcon(R.drawable.aboutweibo);
		menu.add(2, 6, 6, getString(R.string.menu_exit)).setIcon(R.drawable.menu_exit);			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		if (itemId == 1)
		{
			Utils.showSetting(this);
		}
		else if (itemId == 2)
		{
			Intent in = new Intent(this, AccountManageActivity.class);
			this.startActivity(in);
		}
		else if (itemId == 3)
		{
			checkVersion("manual");

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("checkVersion_lastDate", System.currentTimeMillis());
			editor.commit();
		}
		else if (itemId == 4)
		{
			Utils.feedback(this);
		}	
		else if (itemId == 5)
		{
			Intent in = new Intent(this, AboutActivity.class);
			this.startActivity(in);
		}
		else if (itemId == 6)
		{			
			exit();
		}
		return super.onOptionsItemSelected(item);
	}
	

	/** 完全退出应用程序以及所有运行着的服务 */
	private void exit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.tips_exit);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Utils.stopAllService(MainTabActivity.this);
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode, String data, Bundle extras) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		if(Constants.APP_IS_START!=-1){
			m_Host.setCurrentTabByTag("message_tab");
			m_iMode = 3;
			switchMode(m_iMode);
			Constants.APP_IS_START = -1;
		}
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        unregisterReceiver(noticeReceiver);
		unregisterReceiver(m_VersionReceiver);
		sp.release();
        super.onDestroy();
    }

    protected void checkVersion(String mode) {
		new CheckVersionTask(this, mode).execute();
	}
}

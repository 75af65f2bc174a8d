/*
 * Checks for a new version in the background and broadcasts the result as NEW_VERSION extras. In
 * "manual" mode, onPreExecute shows a progress dialog that cannot be cancelled, and it is
 * dismissed on completion or on cancel; other modes run without any dialog.
 */
package net.daldelia.t.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.daldelia.t.R;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.VersionDataSource;

/**
 * 检查新版本TASK
 *
 */
public class CheckVersionTask extends AsyncTask<Void, Void, Integer> {
	private Context context; // 上下文
	private String checkMode; // 检查方式
	private ProgressDialog m_progressDialog; // 进度对话框
	/**
	 * Set in doInBackground and read in onPostExecute.
	 */
	private VersionDataSource dataSource; // 返回数据

	public CheckVersionTask(Context context, String mode) {
		this.context = context;
		checkMode = mode;
	}

	/**
	 * 创建进度对话框
	 */
	private void showProgressDialog() {
		String message = context.getString(R.string.check_version_now);
		m_progressDialog = ProgressDialog.show(context, null, message);
		m_progressDialog.setCancelable(false);
	}

	@Override
	protected void onCancelled() {
		// 手动检测时关闭对话框
		if (checkMode.equals("manual")) {
			m_progressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 手动检测时关闭对话框
		if (checkMode.equals("manual")) {
			// The dialog exists only in manual mode, so dismissing it is guarded by the same
			// check.
			m_progressDialog.dismiss();
		}
		// 把数据传给广播
		Intent intent = new Intent("net.daldelia.t.action.NEW_VERSION");
		intent.putExtra("net.daldelia.t.intent.extra.CODE", dataSource.code);
		intent.putExtra("net.daldelia.t.intent.extra.VERSION", dataSource.v.version);
		intent.putExtra("net.daldelia.t.intent.extra.UPGRADE_TIPS",
				dataSource.v.upgradeTips);
		intent.putExtra("net.daldelia.t.intent.extra.DOWNLOAD_URL",
				dataSource.v.downloadUrl);
		intent.putExtra("net.daldelia.t.intent.extra.MUST_UPGRADE",
				dataSource.v.mustUpgrade);
		// The mode is sent along so the receiver can tell a manual check from an automatic one.
		intent.putExtra("net.daldelia.t.intent.extra.MODE", checkMode);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPreExecute() {
		// 手动检测时显示进度框
		if (checkMode.equals("manual")) {
			showProgressDialog();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		dataSource = Controller.getInstance(context).checkVersion();
		// The outcome reaches onPostExecute through dataSource.code, not through this return
		// value.
		return 0;
	}
}

/*
 * Acts as the entry screen: with a current account and no add-account launch mode it skips the
 * form; otherwise it checks the typed name and password and signs in with a background LoginTask.
 * Both paths end in signedIn, which starts the two notice services, opens MainTabActivity with the
 * LOGIN action and finishes this screen.
 */
package net.daldelia.t;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.LoginDataSource;
import net.daldelia.t.service.NoticeService;
import net.daldelia.t.service.TopNotificationService;
import net.daldelia.t.utils.AccountUtils;

/**
 * The launcher: signs in with name and password, or goes straight on when an account is current
 * (unless LAUCH_MODE is 1, which adds an account).
 */
public class SwitchUserActivity extends Activity implements View.OnClickListener {
	private EditText etName;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("net.daldelia.t.intent.extra.LAUCH_MODE", 0) != 1
				&& AccountUtils.get(this) != null) {
			signedIn();
			return;
		}
		setContentView(R.layout.switch_user);
		etName = (EditText) findViewById(R.id.etName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		findViewById(R.id.btnLogin).setOnClickListener(this);
	}

	public void onClick(View v) {
		String name = etName.getText().toString().trim();
		String password = etPassword.getText().toString();
		// The name is trimmed but the password isn't, so a password of spaces still counts as
		// filled.
		if (name.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		new LoginTask().execute(name, password);
	}

	/** Starts the pollers and opens the main tabs with LOGIN. */
	private void signedIn() {
		startService(new Intent(this, TopNotificationService.class));
		startService(new Intent(this, NoticeService.class));
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.setAction("net.daldelia.t.action.LOGIN");
		startActivity(intent);
		finish();
	}

	class LoginTask extends AsyncTask<String, Void, LoginDataSource> {
		@Override
		protected LoginDataSource doInBackground(String... params) {
			return Controller.getInstance(SwitchUserActivity.this).login(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(LoginDataSource result) {
			if (result.code == 200) {
				// The new account is made current before signedIn starts the services and tabs.
				Controller.getInstance(SwitchUserActivity.this).switchAccount(result.account);
				signedIn();
			} else {
				// 300 gets the refused message; every other failing status, including Controller's
				// 600 when no answer could be had, gets the generic error.
				Toast.makeText(SwitchUserActivity.this, result.code == 300 ? R.string.login_refused
						: R.string.error_600, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

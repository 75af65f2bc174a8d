/*
 * Lists the stored accounts and lets the user switch to one, add one or delete one. The accounts
 * are loaded once from AccountLogic into m_aryAccountList, and that list backs the adapter. The
 * adapter appends one extra "add new account" row after the accounts. The title bar's right button
 * toggles edit mode, and edit mode makes the adapter draw AccountListItemView rows whose delete
 * events reach removeItem. Removing the current account, or leaving no accounts at all, sends the
 * user to MainTabActivity with the RELOGIN action and closes this screen.
 */
package net.daldelia.t;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.logic.AccountLogic;
import net.daldelia.t.models.Account;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.view.AccountListItemView;

public class AccountManageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Holds the accounts the adapter shows. removeItem changes it in place, so the same list stays
	 * shared with the adapter.
	 */
	private List<Account> m_aryAccountList = new ArrayList<Account>();
	private AccountItemsAdapter m_accountItemAdapter;
	private ListView m_lvAccounts;
	private boolean m_TaskFree = true;
	private CustomToast m_Toast = null;
	/**
	 * When true, getView builds deletable AccountListItemView rows instead of plain rows. It is
	 * set and cleared only by the right title button.
	 */
	private boolean isEditState = false;
	private AccountLogic accountLogic = new AccountLogic(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.account_manage);
		super.setTitleBar(LEFT_BUTTON, getString(R.string.imageviewer_back),
				getString(R.string.title_account_manage),
				getString(R.string.edit));

		m_aryAccountList = accountLogic.getList();
		m_accountItemAdapter = new AccountItemsAdapter(this);
		m_lvAccounts = (ListView) findViewById(R.id.lvAccountManager);
		m_lvAccounts.setAdapter(m_accountItemAdapter);
		m_lvAccounts.setOnItemClickListener(this);
	}

	private void finishProcess() {
	}

	@Override
	protected void onPause() {
		finishProcess();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		finishProcess();
		super.onDestroy();
	}

	/**
	 * Removes every entry whose uid matches, both from the list and from storage through
	 * AccountLogic, then redraws the list.
	 */
	public void removeItem(String suid) {
		Account account;
		for (int i = 0; i < m_aryAccountList.size(); i++) {
			account = m_aryAccountList.get(i);
			if (account.uid.equals(suid)) {
				m_aryAccountList.remove(i);
				accountLogic.delete(suid);
				// AccountUtils.get(this) gives the account in use; deleting that one forces a new
				// login.
				if (account.uid.equals((AccountUtils.get(this).uid))) {
					Intent intent = new Intent(this, MainTabActivity.class);
					intent.setAction("net.daldelia.t.action.RELOGIN");
					startActivity(intent);
					finish();
				}
			}
		}

		// The isFinishing check keeps this from starting a second RELOGIN when the current-account
		// branch above has already finished the activity.
		if (m_aryAccountList.size() < 1 && !isFinishing()) {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.setAction("net.daldelia.t.action.RELOGIN");
			startActivity(intent);
			finish();
		}

		m_accountItemAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleTitleBarEvent(int eventId) {
		if (eventId == LEFT_BUTTON) {
			this.finish();
		} else if (eventId == RIGHT_BUTTON) {
			// The first press only enters edit mode. The redraw is needed so that getView switches
			// every account row to its deletable form.
			if (!isEditState) {
				ly.rightButton.setText(R.string.complete);
				isEditState = true;
				m_accountItemAdapter.notifyDataSetChanged();
			} else {
				// The second press leaves edit mode: with accounts left it just relabels the
				// button; with none it logs out through Controller and asks for a new login.
				int size = m_aryAccountList.size();
				if (size != 0) {
					boolean flag = true;
					Account accountCurrent = new Account();
					for (int i = 0; i < size; i++) {
						if (m_aryAccountList.get(i).uid.equals((AccountUtils.get(this).uid))) {
							flag = false;
							break;
						}
					}
					if (flag) {
						accountCurrent = m_aryAccountList.get(0);
					} 
					ly.rightButton.setText(R.string.edit);
				} else {
					Controller.getInstance(this).logout();
					Intent intent = new Intent(this, MainTabActivity.class);
					intent.setAction("net.daldelia.t.action.RELOGIN");
					startActivity(intent);
					finish();
				}
				m_accountItemAdapter.notifyDataSetChanged();
				isEditState = false;
			}
		}
	}

	public void onItemClick(AdapterView<?> srcView, View view, int position,
			long id) {
		// The last position, equal to the list size, is the extra "add new account" row from
		// getCount; it opens SwitchUserActivity with launch mode 1.
		if (position == m_aryAccountList.size()) {
			Intent intent = new Intent(this, SwitchUserActivity.class);
			intent.putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", 1);
			startActivity(intent);
		} else {
			Account account = m_aryAccountList.get(position);
			System.out.println("啦啦啦啦啦------>"+account.nick);
			System.out.println("啦啦啦啦啦------>"+account.uid);
			
			// For a real account row, Controller makes the tapped account active, and
			// MainTabActivity then restarts with the LOGIN action.
			Controller.getInstance(this).switchAccount(account);
			Intent intent=new Intent(this, MainTabActivity.class);
			intent.setAction("net.daldelia.t.action.LOGIN");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Adapter over the enclosing m_aryAccountList; it reads isEditState to choose the row form.
	 */
	public class AccountItemsAdapter extends BaseAdapter {

		private Context context;
		private ImageView ivPoint;
		private TextView tvAccountName;

		public AccountItemsAdapter(Context context) {
			this.context = context;
		}

		public void loadList() {

		}

		public void notifyDataSetChanged() {
			this.loadList();
			super.notifyDataSetChanged();
		}

		public int getCount() {
			// Adds one row for "add new account". For example, 2 accounts give 3 rows: positions 0
			// and 1 are accounts and position 2 is the add row.
			return m_aryAccountList.size() + 1;
		}

		/**
		 * Valid only for positions below the list size, because the add row has no Account behind
		 * it.
		 */
		public Account getItem(int position) {
			return m_aryAccountList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The add row reuses the account item layout, with its own icon, its own text, a
			// bottom line and a hidden triangle.
			if (m_aryAccountList.size() == position) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.account_item_view, null);
				ivPoint = (ImageView) view.findViewById(R.id.ivPoint);
				tvAccountName = (TextView) view
						.findViewById(R.id.tvAccountName);

				Drawable drawable = view.getResources().getDrawable(
						R.drawable.account_item_add);
				ivPoint.setImageDrawable(drawable);
				tvAccountName.setText(context
						.getString(R.string.add_new_account));

				view.setBackgroundResource(R.drawable.list_bottom_line);

				ImageView ivTrianle = (ImageView) view
						.findViewById(R.id.ivTrianle);
				ivTrianle.setVisibility(android.view.View.GONE);
				view.setPadding(0, 18, 0, 18);
			} else {
				Account account = getItem(position);

				if (!isEditState) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.account_item_view, null);
					ivPoint = (ImageView) view.findViewById(R.id.ivPoint);
					tvAccountName = (TextView) view
							.findViewById(R.id.tvAccountName);
					tvAccountName.setText(account.nick);
					// Accounts with status 1 get the green point icon; other accounts keep the
					// layout's default image.
					if (account.status == 1) {
						Drawable drawable = view.getResources().getDrawable(R.drawable.green_point);
						ivPoint.setImageDrawable(drawable);
					} 
					view.setPadding(0, 18, 0, 18);
				} else {
					// The row type passed to AccountListItemView is 4 for a status 1 account and 5
					// otherwise.
					int type = account.status == 1 ? 4
							: 5;
					view = new AccountListItemView(AccountManageActivity.this,
							account, type, new ListItemEventHandler() {
								public void showProgressBar() {
								}

								public void dismissProgressBar() {
								}

								public void handleListItemEvent(int type,
										String suid) {
									// A delete from the edit row ends here, and removeItem updates
									// both the list and storage.
									removeItem(suid);
								}

								public void handleListItemEvent(
										int position, int type) {
								}
							});
				}
			}
			return view;
		}
	}
}

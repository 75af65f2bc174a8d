package net.daldelia.t.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daldelia.t.ListItemEventHandler;
import net.daldelia.t.R;
import net.daldelia.t.models.Account;

/**
 * An account row in edit mode: the current-account point, the nick and a delete button. The
 * button hands (type, uid) to handler.handleListItemEvent.
 */
public class AccountListItemView extends LinearLayout {

	/** type 4 is the current account (it shows the green point), 5 any other. */
	public AccountListItemView(Context context, final Account account,
			final int type, final ListItemEventHandler handler) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_account_list_item, this, true);
		if (type != 4) {
			findViewById(R.id.iv_account_point).setVisibility(View.INVISIBLE);
		}
		((TextView) findViewById(R.id.tv_account_nick)).setText(account.nick);
		findViewById(R.id.btn_account_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.handleListItemEvent(type, account.uid);
			}
		});
	}
}

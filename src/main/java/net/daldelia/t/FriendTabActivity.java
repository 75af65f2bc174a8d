/*
 * Uses the WHAT_FIND extra, which defaults to 0, as an index into two parallel arrays: one for the
 * user list type and one for the title.
 */
package net.daldelia.t;

import android.os.Bundle;

import net.daldelia.t.utils.ApiUtils;

/** The users of FindPeopleActivity.WHAT_FIND 0..3, in the order of its rows. */
public class FriendTabActivity extends MemberListActivity {
	private static final ApiUtils.FriendListType[] TYPES = { ApiUtils.FriendListType.FriendListTypeMostAttention,
			ApiUtils.FriendListType.FriendListTypeHallOfFame, ApiUtils.FriendListType.FriendListTypeUsuallyAtMy,
			ApiUtils.FriendListType.FriendListTypeInterested };
	private static final int[] TITLES = { R.string.most_attention, R.string.hall_of_fame, R.string.usually_atmy,
			R.string.interested };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int what = getIntent().getIntExtra(FindPeopleActivity.WHAT_FIND, 0);
		// The type has to be set before super.onCreate, because that call starts the load that
		// reads memberListType.
		setMemberListType(TYPES[what]);
		super.onCreate(savedInstanceState);
		setTitleMessage(getString(TITLES[what]));
	}
}

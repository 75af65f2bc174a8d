/*
 * Shows a find-people screen with two short lists, each row an icon, a label and an arrow. Tapping
 * a row opens FriendTabActivity with an int under WHAT_FIND that says which row was tapped.
 * onCreate fills two icon lists and two icon-to-label maps, then binds each ListView to a
 * FindPeopleAdapter whose order picks which pair it reads. onResume and onPause report to
 * MobclickAgent, and onResume also refreshes the sound setting.
 */
package net.daldelia.t;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import java.util.LinkedHashMap;

import net.daldelia.t.utils.Constants;

public class FindPeopleActivity extends BaseActivity{

    /**
     * 查找的内容
     */
    public static final String WHAT_FIND = "net.daldelia.t.WHAT_FIND";
    
    private ListView m_lvFindItems;
    private ListView m_lvFindItems2;
    /**
     * Icon resource ids in display order: row n of the first list shows element n, and the same id
     * is the key into m_aryItemText.
     */
    public ArrayList<Integer> m_aryItemIcon;
    public ArrayList<Integer> m_aryItemIcon2;
    /**
     * Maps each icon id to its row label; lookups here are only by key, so the insertion order of
     * the LinkedHashMap is not relied on.
     */
    public LinkedHashMap<Integer, String> m_aryItemText;
    public LinkedHashMap<Integer, String> m_aryItemText2;
    /**
     * One Intent is reused for every row tap, so the WHAT_FIND extra is replaced each time before
     * startActivity.
     */
    private Intent m_UserInfoIntent;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        super.setView(R.layout.find_people_activity);
        String titles[] = new String [] { getString(R.string.imageviewer_back),
				 getString(R.string.search_user),null };
        // The third title is null, so no right-hand text is passed to the title bar.
        super.setTitleBar(1, titles[0], 
			    titles[1], 
			    titles[2]);
        //找人内容的图片
        m_aryItemIcon = new ArrayList<Integer>();
        m_aryItemIcon2 = new ArrayList<Integer>();
        //找人内容的文字
        m_aryItemText = new LinkedHashMap<Integer, String>();
        m_aryItemText2 = new LinkedHashMap<Integer, String>();
        
        m_aryItemIcon.add(R.drawable.find_most_attention);
        m_aryItemIcon.add(R.drawable.find_hall_of_fame);
        

        m_aryItemIcon2.add(R.drawable.find_usually_atmy);
        m_aryItemIcon2.add(R.drawable.find_intentested);
        
        
        m_aryItemText.put(R.drawable.find_most_attention,getString(R.string.most_attention));
        m_aryItemText.put(R.drawable.find_hall_of_fame,getString(R.string.hall_of_fame));
        
        m_aryItemText2.put(R.drawable.find_usually_atmy,getString(R.string.usually_atmy));
        m_aryItemText2.put(R.drawable.find_intentested,getString(R.string.interested));
        
		m_UserInfoIntent = new Intent(this, FriendTabActivity.class);
		// An order of 1 makes the adapter read m_aryItemIcon and m_aryItemText; any other value,
		// such as the 2 used below, reads the second pair.
		FindPeopleAdapter adapter = new FindPeopleAdapter(this,1);
		m_lvFindItems = (ListView) findViewById(R.id.GreatepoepleListView);
		m_lvFindItems.setDivider(null);
		m_lvFindItems.setAdapter(adapter);
		m_lvFindItems.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only positions 0 and 1 start the activity; any other position matches no case
				// and does nothing.
				switch(position)
				{
					case 0:
						m_UserInfoIntent.removeExtra(WHAT_FIND);
						m_UserInfoIntent.putExtra(WHAT_FIND, 0);
						startActivity(m_UserInfoIntent);
						break;
					case 1:
						m_UserInfoIntent.removeExtra(WHAT_FIND);
						m_UserInfoIntent.putExtra(WHAT_FIND, 1);
						startActivity(m_UserInfoIntent);
						break;
				}
				
			}
		});

		FindPeopleAdapter adapter2 = new FindPeopleAdapter(this,2);
		m_lvFindItems2 = (ListView) findViewById(R.id.InterestedListView);
		m_lvFindItems2.setDivider(null);
		m_lvFindItems2.setAdapter(adapter2);
		m_lvFindItems2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch(position)
				{
					case 0:
						m_UserInfoIntent.removeExtra(WHAT_FIND);
						m_UserInfoIntent.putExtra(WHAT_FIND, 2);
						startActivity(m_UserInfoIntent);
						break;
					case 1:
						m_UserInfoIntent.removeExtra(WHAT_FIND);
						m_UserInfoIntent.putExtra(WHAT_FIND, 3);
						startActivity(m_UserInfoIntent);
						break;
				}
				
			}
		});
    }

    /**
     * Serves rows for one of the two lists. It holds no data of its own and reads the activity's
     * lists on every call, so they must be filled before the ListView asks for rows.
     */
    public class FindPeopleAdapter extends BaseAdapter {
        private Context context;
        private int order;
        private TextView tvTitle;
        private ImageView ivIcon;
        private ImageView ivRIcon;

        public FindPeopleAdapter(Context context,int order){
            this.context = context;
            this.order=order;
        }

        @Override
        public int getCount() {
            return order==1?m_aryItemIcon.size():m_aryItemIcon2.size();
        }

        @Override
        public Integer getItem(int position) {
            return order==1?m_aryItemIcon.get(position):m_aryItemIcon2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A fresh row is inflated on every call because convertView is not used; tvTitle,
            // ivIcon and ivRIcon hold only the views of the row built last.
            View view = inflater.inflate(R.layout.more_item_view, null);
            tvTitle = (TextView) view.findViewById(R.id.TextView01);
            ivIcon = (ImageView) view.findViewById(R.id.ImageView01);
            ivRIcon = (ImageView)view.findViewById(R.id.ImageView02);//小箭头
            Integer icon = getItem(position);
            Resources res = view.getResources();
            ivIcon.setImageDrawable(res.getDrawable(icon));
            String title = "";
            // The label is looked up by icon id, so two rows with the same icon in one list would
            // show the same label.
            if(order==1)
            	title = m_aryItemText.get(icon);
            else
            	title = m_aryItemText2.get(icon);
            
            tvTitle.setText(title);
            ivRIcon.setImageDrawable(res.getDrawable(R.drawable.triangle));
            // Background by position: with two rows, row 0 gets the top shape and row 1 the bottom
            // shape; a single row gets only the top shape, since position 0 is checked first.
            if (position == 0) {
                view.setBackgroundResource(R.drawable.circle_list_top);
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.circle_list_bottom);
            } else {
                view.setBackgroundResource(R.drawable.circle_list_middle);
            }
            return view;
        }

    }
    @Override
	protected void handleTitleBarEvent(int id) {
		// Only LEFT_BUTTON closes the screen; other title bar ids are ignored.
		if (id == LEFT_BUTTON) {
			finish();
		}
	}
    
    @Override
    protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-reads the "sound" preference on every resume, defaulting to true, so a change made
		// elsewhere takes effect on return. The value is stored in the static
		// Constants.OPERATION_SOUND.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Constants.OPERATION_SOUND = preferences.getBoolean("sound", true);
		
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

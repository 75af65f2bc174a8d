package net.daldelia.t;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Keeps the app's main activities (weakly, so a finished one can go). */
public class MyListApplication {
	private static MyListApplication instance = new MyListApplication();

	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static MyListApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}
}

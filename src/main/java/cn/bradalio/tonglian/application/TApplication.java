/*
 * Keeps app-wide state in statics. onCreate copies the saved login from the saveInfo preferences
 * into user, psw and role, and records itself for getInstance, which returns null until that has
 * run.
 */
package cn.bradalio.tonglian.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class TApplication extends Application {
	public static final String db_name = "tonglian.db";
	public static String user, psw, role;
	private static TApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Missing keys give empty strings, so before any login is saved, user is "" rather than
		// null.
		SharedPreferences shared = getSharedPreferences("saveInfo", 0);
		user = shared.getString("user", "");
		psw = shared.getString("psw", "");
		role = shared.getString("role", "");
	}

	public static TApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}

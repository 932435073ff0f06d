/*
 * Static shortcuts: one shows the wrong-password alert, whose OK button only closes it, and one
 * opens the add-child screen from the given activity.
 */
package cn.bradalio.tonglian.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import cn.bradalio.tonglian.R;
import cn.bradalio.tonglian.activity.AddBabyActivity;

public class UIHelper {

	public static void showPswErrorDialog(Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.psw_error)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void redirectToAddBaby(Activity activity) {
		activity.startActivity(new Intent(activity, AddBabyActivity.class));
	}
}

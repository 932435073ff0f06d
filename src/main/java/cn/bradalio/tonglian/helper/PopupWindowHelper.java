/*
 * Shows a given view in a focusable popup that fills the parent window, anchored at the bottom,
 * until dismiss is called.
 */
package cn.bradalio.tonglian.helper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class PopupWindowHelper {
	private PopupWindow popupWindow;

	public PopupWindowHelper(View view) {
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
	}

	public void showFromBottom(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}

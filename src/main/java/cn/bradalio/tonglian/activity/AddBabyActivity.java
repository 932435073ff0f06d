/*
 * Lets a parent enter a child's name, sex and relationship, then posts them to the addBaby
 * endpoint through OkHttpClientManager. The callbacks run on the main thread, so they can show
 * toasts and close the screen directly. A status of 1 finishes the screen. Any other status goes
 * to the inherited errorHandle with code 21, and doAgain reruns the whole submission when it
 * receives that same code.
 */
package cn.bradalio.tonglian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.bradalio.tonglian.R;
import cn.bradalio.tonglian.helper.OkHttpClientManager;
import cn.bradalio.tonglian.utils.ExceptionUtil;
import cn.bradalio.tonglian.utils.ToastUtil;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

// 添加宝宝，提交后等待学校审核
public class AddBabyActivity extends BaseActivity {
	private EditText etName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_baby);
		((TextView) findViewById(R.id.title_top)).setText(R.string.title_add_baby);
		etName = (EditText) findViewById(R.id.etName);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			addBaby();
			break;
		case R.id.iv_return:
			finish();
			break;
		}
	}

	private void addBaby() {
		// The name is trimmed first, so a name of only spaces counts as empty and no request is
		// sent.
		String name = etName.getText().toString().trim();
		if (name.length() == 0) {
			ToastUtil.show(this, getString(R.string.name_empty));
			return;
		}
		// Sex is "1" when the boy button is checked and "0" otherwise, matching BabyInfo's sex
		// values. Relationship is the spinner's zero-based position as text, so the first entry
		// sends "0".
		OkHttpClientManager.postAsyn("http://www.app.example:3003/addBaby",
				new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("name", name),
						new OkHttpClientManager.Param("sex",
								((RadioButton) findViewById(R.id.rbBoy)).isChecked() ? "1" : "0"),
						new OkHttpClientManager.Param("relationship", ((Spinner) findViewById(
								R.id.spRelationship)).getSelectedItemPosition() + "") },
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.show(AddBabyActivity.this, getString(R.string.save_fail));
					}

					@Override
					public void onResponse(String response) {
						// A reply that is not JSON, or that lacks status, makes getInt throw. That
						// is only logged, so the user sees no toast and the screen stays open.
						try {
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.getInt("status") == 1) {
								ToastUtil.show(AddBabyActivity.this, getString(R.string.save_success));
								finish();
							} else {
								errorHandle(jsonObj, 21);
							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}
				});
	}

	@Override
	protected void doAgain(int type) {
		super.doAgain(type);
		if (type == 21) {
			addBaby();
		}
	}
}

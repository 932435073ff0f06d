/*
 * Base screen that registers each activity with the application in onCreate and turns server error
 * codes into recovery steps. errorHandle reads errno: 1003 shows the password dialog, and 1011
 * means the session expired and triggers loginAgain. loginAgain logs in again with the stored
 * phone, password and role, then calls doAgain with the same type so the subclass can repeat its
 * request; other codes are ignored.
 */
package cn.bradalio.tonglian.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.bradalio.tonglian.application.TApplication;
import cn.bradalio.tonglian.helper.OkHttpClientManager;
import cn.bradalio.tonglian.helper.UIHelper;
import cn.bradalio.tonglian.utils.ExceptionUtil;

import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TApplication.getInstance().addActivity(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * 异常处理
	 * @param jsonObj
	 * @throws JSONException
	 */
	public void errorHandle(JSONObject jsonObj,int type) 
			throws JSONException {
			System.out.println("学校信息:"+201111111);
			// Throws JSONException when errno is absent; the callers shown call this inside their
			// own try blocks.
			int error = jsonObj.getInt("errno");		
     switch (error) {
		
     case 1003: // 密码错误
    	UIHelper.showPswErrorDialog(this);
		break; 
       
     case 1011: // session失效
    	System.out.println("学校信息:"+101111111);
        loginAgain(type);
		break; 
     
  
     default:
		break;
	}
	}

	/**
	 * 刷新数据和上传
	 * sesstion出现登录不对 重新登录后在刷新数据
	 * @param type 标志是哪一个
	 */
	private void loginAgain(final int type) {
		
		OkHttpClientManager.postAsyn("http://www.app.example:3003/login",
				new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("phone", TApplication.user),
						new OkHttpClientManager.Param("password", TApplication.psw), 
						new OkHttpClientManager.Param("role", TApplication.role) }, 
						new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						ExceptionUtil.handleException(e);
					}

					@Override
					public void onResponse(String response) {		
						try {
							JSONObject jsonObj = new JSONObject(response);
							// doAgain does nothing here; subclasses override it and switch on the
							// type they passed to errorHandle. A failed re-login goes back through
							// errorHandle with the same type, so a 1003 there shows the password
							// dialog.
							if(jsonObj.getInt("status") == 1)	{

								doAgain(type);
							} else { // 如密码错误 1003
								errorHandle(jsonObj, type);
							}
							
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}
				});
}
     
	/**重新刷新所有在登录状态需要刷新页面的逻辑
	 * 
	 * @param type
	 */
	protected void doAgain(int type) {
	}

	


}

/*
 * Shows and edits the current user's baby profile. updateBabyInfo fetches the profile: on a
 * request error it falls back to the copy in the local database; with no baby it opens
 * BabyListActivity; otherwise it fills the views and writes the profile into the babyInfo table.
 * Picking a new photo starts a chain of three requests: getToken obtains an upload token,
 * updateQiNiuPhotoAndData sends the clipped image file to Qiniu and keeps the returned hash, and
 * upLoadInfo2Server sends that hash together with the previous one to the server. Failed server
 * statuses pass type codes 14, 18 or 20 to errorHandle, so doAgain can repeat the matching step
 * after re-login.
 */
package cn.bradalio.tonglian.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.tonglian.R;
import cn.bradalio.tonglian.application.TApplication;
import cn.bradalio.tonglian.dao.DatabaseManager;
import cn.bradalio.tonglian.entity.BabyInfo;
import cn.bradalio.tonglian.helper.DatabaseHelper;
import cn.bradalio.tonglian.helper.OkHttpClientManager;
import cn.bradalio.tonglian.utils.ExceptionUtil;
import cn.bradalio.tonglian.utils.StringUtil;
import cn.bradalio.tonglian.utils.ToastUtil;
import cn.bradalio.tonglian.utils.ToolImage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabySetActivity extends BasePhotoActivity {
	private final String TAG = BabySetActivity.class.getSimpleName();
	private TextView tvBabyName, tvBabySex, tvBabyBirthday, tvBabySchoolName,
			tvBabyGradeName, tvBabyClassName, tvBabyRelationship;
	private ImageView avatar;
	private ImageLoader imagelLoader;
	private String[] relationShips;
	/**
	 * Hash that Qiniu returned for the latest upload; set in the upload callback and read again
	 * once the server accepts the photo.
	 */
	private String hashObj; // 返回的hash
	private String tempHash; // 临时的 hash

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_set);
		imagelLoader = ToolImage.initImageLoader(this.getApplicationContext());
		((TextView) findViewById(R.id.title_top)).setText("宝宝设置");
		relationShips = getResources().getStringArray(R.array.RelationsWithBaby);
		findViews();
		updateBabyInfo();
	}

	private void findViews() {
		avatar = (ImageView) findViewById(R.id.avatar);// 头像
		tvBabyName = (TextView) findViewById(R.id.tvBabyName);
		tvBabySex = (TextView) findViewById(R.id.tvBabySex);
		tvBabyBirthday = (TextView) findViewById(R.id.tvBabyBirthday);
		tvBabyRelationship = (TextView) findViewById(R.id.tvBabyRelationship);
		tvBabySchoolName = (TextView) findViewById(R.id.tvBabySchoolName);
		tvBabyGradeName = (TextView) findViewById(R.id.tvBabyGradeName);
		tvBabyClassName = (TextView) findViewById(R.id.tvBabyClassName);
	}

	private void updateBabyInfo() {

		OkHttpClientManager.getAsyn("http://www.app.example:3003/queryBabyProfile",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						// On any request failure the profile is read from the local database
						// helper instead and shown the same way.
						BabyInfo babyInfo = DatabaseHelper.getInstance()
								.getBabyInfoFromDB();
						initViews(babyInfo);
					}

					@Override
					public void onResponse(String response) {
						System.out.println("查询宝宝" + response);
						SQLiteDatabase db = null;
						Cursor cursor = null;
						try {
							JSONObject jsonObj = new JSONObject(response);
							int status = jsonObj.getInt("status");
							if (status == 1) {

								JSONArray dataArray = jsonObj
										.getJSONArray("data");
								BabyInfo babyInfo = BabyInfo
										.getBabyInfo(dataArray);
								// A null result means the user has no baby yet, so the list screen
								// is opened, where one can be added.
								if (babyInfo == null) { //该用户目前无宝宝信息
									Intent intent = new Intent(
											BabySetActivity.this,
											BabyListActivity.class);
									startActivity(intent);
								} else { //该用户已绑定宝宝
									initViews(babyInfo);
									DatabaseManager dbManager = new DatabaseManager(
											BabySetActivity.this,
											TApplication.db_name);
									db = dbManager.getReadableDatabase();
									// Only the row count is used: if the table already has rows
									// the profile is updated, otherwise it is inserted.
									cursor = db.rawQuery(
											"select * from babyInfo", null);
									if (cursor.getCount() != 0) {
										System.out.print("更新");
										// The birthday is turned into its string form by
										// concatenation before it is stored.
										dbManager.updateBabyInfo(
												babyInfo.getName(),
												babyInfo.getSex(),
												babyInfo.getBirthday() + "",
												babyInfo.getRelationship(),
												babyInfo.getClassName(),
												babyInfo.getGradeName(),
												babyInfo.getSchoolName(),
												babyInfo.getAvatar());

									} else {
										dbManager.addBabyInfo(
												babyInfo.getName(),
												babyInfo.getSex(),
												babyInfo.getBirthday() + "",
												babyInfo.getRelationship(),
												babyInfo.getClassName(),
												babyInfo.getGradeName(),
												babyInfo.getSchoolName(),
												babyInfo.getAvatar());
									}
								}
							} else {
								errorHandle(jsonObj, 14);
							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						} finally {
							// The database and cursor are closed whether parsing succeeded or
							// threw; both start as null, so a failure before opening them skips
							// the close.
							if (db != null) {
								db.close();
							}
							if (cursor != null) {
								cursor.close();
							}
						}
					}
				});
	}

	private void initViews(BabyInfo babyInfo) {
		tvBabyName.setText(babyInfo.getName());
		tvBabyBirthday.setText(StringUtil.toDateYYMMDD(babyInfo.getBirthday()));
		// The relationship code must be a valid index into the RelationsWithBaby array.
		tvBabyRelationship.setText(relationShips[babyInfo.getRelationship()]);
		tvBabySex.setText(babyInfo.getSex() == 0 ? "女孩" : "男孩");
		tvBabySchoolName.setText(babyInfo.getSchoolName());
		tvBabyClassName.setText(babyInfo.getClassName());
		tvBabyGradeName.setText(babyInfo.getGradeName());
		if (babyInfo.getSex() == 0) {
			imagelLoader.displayImage("http://source.app.example/"
					+ babyInfo.getAvatar(), avatar, ToolImage
					.getFadeOptions(R.drawable.icon_pic_girl,
							R.drawable.icon_pic_girl, R.drawable.icon_pic_girl));
		} else {
			imagelLoader.displayImage("http://source.app.example/"
					+ babyInfo.getAvatar(), avatar, ToolImage
					.getFadeOptions(R.drawable.icon_pic_boy,
							R.drawable.icon_pic_boy, R.drawable.icon_pic_boy));
		}

	}

	public void onClick(View v) {
		// The click goes to the base photo class first, and then this screen handles its own
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBabyList: // 按需传参有添加宝宝的选项
			Intent intent = new Intent(this, BabyListActivity.class);
			startActivity(intent);
			break;

		case R.id.iv_return:
			finish();
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 3 with returned data is the album pick. The inherited bitmap is shown and
		// the upload chain starts, reading the file at the inherited mClipImagePath.
		if (3 == requestCode) {
			if (data != null) {//从相册选取
				avatar.setImageBitmap(bitmap);
				getToken(); 
			}
		}
	}

	@Override
	protected void doAgain(int type) {
		super.doAgain(type);
		switch (type) {
		case 14:
			updateBabyInfo();
			break;

		// Both upload-related codes restart from getToken, so a session error in the final server
		// call also uploads the image to Qiniu again.
		case 18:
		case 20:
			getToken();
			break;
		default:
			break;
		}
	}

	// 拿到7牛云的token
	private void getToken() {
		OkHttpClientManager.getAsyn("http://www.app.example:3003/getToken",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.show(BabySetActivity.this, getString(R.string.save_fail));
					}

					@Override
					public void onResponse(String response) {
						System.out.println("拿到token");
						String token;
						try {
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.getInt("status") == 1) {
								// The token is the string in the data field; it is sent as a form
								// parameter along with the file.
								token = jsonObj.getString("data");
								// The file is the clipped image at mClipImagePath, which is
								// cleared only after the server accepts the new hash.
								File file = new File(mClipImagePath);
								updateQiNiuPhotoAndData(file, token);
							} else {
								errorHandle(jsonObj, 18);
							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}
				});
	}

	// 上传图片到7牛
	private void updateQiNiuPhotoAndData(File file, String token) {
		// Multipart upload with the image under the field name "file"; the trailing tag argument
		// is this class's simple name.
		OkHttpClientManager.getUploadDelegate().postAsyn(
				"http://upload.qiniu.com/", "file", file,
				new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("token", token), },
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						ExceptionUtil.handleException(e);
						ToastUtil.show(BabySetActivity.this,
								BabySetActivity.this.getString(R.string.save_fail));
					}

					@Override
					public void onResponse(String response) {

						Log.i("图片上传七牛", response);
						try {
							JSONObject jsonObj = new JSONObject(response);
							// Qiniu's JSON reply carries the stored file's hash, which is kept in
							// hashObj for the later save.
							hashObj = jsonObj.getString("hash"); // 返回的该张照片的hash
							SharedPreferences shared = getSharedPreferences(
									"saveInfo", 0);
							// The previous avatar hash comes from the saveInfo preferences, with
							// the default used when none has been saved yet.
							String oldHash = shared.getString("babyOldHash", "");// 原始照片的Hash
							upLoadInfo2Server(hashObj, oldHash); // 把七牛云返回的hash和原始照片的hash传给服务器
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}

				}, TAG);
	}

	// 给服务器上传本地被用户剪切过的照片的hash以及原始Hash
	private void upLoadInfo2Server(String hash, String oldHash) {
		OkHttpClientManager.postAsyn("http://www.app.example:3003/setBabyPhoto",
				new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("avatar", hash),
						new OkHttpClientManager.Param("oldAvatar", oldHash) },
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.show(BabySetActivity.this, getString(R.string.save_fail));
					}

					@Override
					public void onResponse(String response) {
						System.out.println("上传到服务器" + response);
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(response);
							// The new hash replaces babyOldHash only after the server accepts the
							// photo, so the next upload reports this one as the old avatar;
							// clearing mClipImagePath ends the chain.
							if (jsonObj.getInt("status") == 1) {
								ToastUtil.show(BabySetActivity.this,
										BabySetActivity.this.getString(R.string.save_success));
								tempHash = hashObj;
								getSharedPreferences("saveInfo", 0).edit().putString("babyOldHash", hashObj)
										.commit();
								mClipImagePath = null;

							} else {
								errorHandle(jsonObj, 20);
							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}

				});
	}

}

/*
 * Shows one baby's profile read-only. onCreate reads the BabyInfo passed as the "babyInfo" intent
 * extra, binds the views of the shared baby layout, fills them from that object and hides the
 * layout's baby-list button. The avatar goes through the image loader, with a girl or boy
 * placeholder chosen by sex.
 */
package cn.bradalio.tonglian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.tonglian.R;
import cn.bradalio.tonglian.entity.BabyInfo;
import cn.bradalio.tonglian.utils.StringUtil;
import cn.bradalio.tonglian.utils.ToolImage;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BabyInfoDetailActivity extends BaseActivity {
	private TextView tvBabyName, tvBabySex, tvBabyBirthday, tvBabySchoolName,
			tvBabyGradeName, tvBabyClassName, tvBabyRelationship;
	private ImageView avatar;
	private ImageLoader imagelLoader;
	private String[] relationShips;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_set); // 共用layout因为部分需要现实部分需要隐藏

		imagelLoader = ToolImage.initImageLoader(this.getApplicationContext());
		relationShips = getResources().getStringArray(
				R.array.RelationsWithBaby);
		// The extra must be present, because initViews dereferences it with no null check;
		// BabyListActivity puts the tapped list item under this key.
		BabyInfo babyInfo = (BabyInfo) getIntent().getSerializableExtra(
				"babyInfo");
		findViews();
		// findViews must run first, since initViews writes to the fields it sets.
		initViews(babyInfo);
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
		// 查看该宝宝信息因此不需要修改按钮
		Button btnSet = (Button) findViewById(R.id.btnBabyList);
		btnSet.setVisibility(View.GONE);
	}

	private void initViews(BabyInfo babyInfo) {
		tvBabyName.setText(babyInfo.getName());
		tvBabyBirthday.setText(StringUtil.toDateYYMMDD(babyInfo.getBirthday()));
		// The relationship code is used directly as an index into the RelationsWithBaby string
		// array, so it must lie between 0 and that array's length minus one.
		tvBabyRelationship.setText(relationShips[babyInfo.getRelationship()]);
		tvBabySex.setText(babyInfo.getSex() == 0 ? "女孩" : "男孩");
		tvBabySchoolName.setText(babyInfo.getSchoolName());
		tvBabyClassName.setText(babyInfo.getClassName());
		tvBabyGradeName.setText(babyInfo.getGradeName());
		// Sex 0 selects the girl placeholder and any other value selects the boy one. The same
		// drawable serves as the loading, empty and failure image, and the stored avatar key is
		// appended to a fixed base address.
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
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		}
	}

}

/*
 * Lists the user's babies in two lists, approved ones and ones awaiting review, both parsed from
 * one server response. updateAllBabyList fetches the data, sorts the approved list by descending
 * major value and installs an adapter on each list. The shared list field then maps a tapped
 * position to the BabyInfo sent to BabyInfoDetailActivity. A long press opens a bottom popup whose
 * buttons are handled in onClick, and a session error on the fetch passes type 15 to the base
 * class so that doAgain reruns the fetch after re-login.
 */
package cn.bradalio.tonglian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bradalio.tonglian.R;
import cn.bradalio.tonglian.adapter.BabyAuditListAdapter;
import cn.bradalio.tonglian.adapter.BabyListAdapter;
import cn.bradalio.tonglian.entity.AuditBabyInfo;
import cn.bradalio.tonglian.entity.BabyInfo;
import cn.bradalio.tonglian.helper.OkHttpClientManager;
import cn.bradalio.tonglian.helper.PopupWindowHelper;
import cn.bradalio.tonglian.helper.UIHelper;
import cn.bradalio.tonglian.utils.ExceptionUtil;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyListActivity extends BaseActivity {
	private ListView lv; // 已通过列表
	private ListView lvAudit; // 待审核列表
	private BabyListAdapter adapter;
	private BabyAuditListAdapter auditAdapter;
	/**
	 * Replaced on each successful fetch; item clicks index into it, so it must stay in the same
	 * order as the adapter's data.
	 */
	private ArrayList<BabyInfo> list; // 宝宝列表—待审核和已通过
	private PopupWindowHelper popupWindowHelper; // 长按popWindow

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_list);

		((TextView) findViewById(R.id.title_top)).setText(R.string.title_baby_list); //标题
		lv = (ListView) findViewById(R.id.lvBabyList);
		lvAudit = (ListView) findViewById(R.id.lvBabyListAudit);
		updateAllBabyList();
		lv.setOnItemLongClickListener(new LongItemClickListener());
		//查看宝宝详细信息
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BabyListActivity.this,
						BabyInfoDetailActivity.class);
				Bundle bundle = new Bundle();
				// Position indexes the sorted list, which is the same object handed to the
				// adapter, so the tapped row and the passed item match.
				bundle.putSerializable("babyInfo", list.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
		case R.id.root:
		case R.id.del://删除
		case R.id.set://设置
			// Cancel, the popup root, delete and set all just close the popup here.
			popupWindowHelper.dismiss();
			break;
		case R.id.btnAddBaby://添加宝宝
			UIHelper.redirectToAddBaby(this);
			break;
		case R.id.iv_return:	
			finish();
			break;
		}
	}

	//年级降序排列
	Comparator<BabyInfo> comparator = new Comparator<BabyInfo>() {

		@Override
		public int compare(BabyInfo baby1, BabyInfo baby2) {
			return baby2.getMajor() - baby1.getMajor();
		}

	};

	/**
	 * The comparator above subtracts majors in reverse order, so larger values come first: majors
	 * 1, 3, 2 sort to 3, 2, 1.
	 */
	private void sortListGrade(ArrayList<BabyInfo> babyInfos) {

		Collections.sort(babyInfos, comparator);
		for (int i = 0; i < babyInfos.size(); i++) {
			System.out.println(babyInfos.get(i).toString());
		}
	}

	//获取宝宝列表信息
	public void updateAllBabyList() {
		OkHttpClientManager.getAsyn("http://www.app.example:3003/queryAllBabyInfo",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						System.out.println("宝宝列表" + response);
						JSONArray jsonArray;
						try {
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.getInt("status") == 1) {
								jsonArray = jsonObj.getJSONArray("data");
								list = BabyInfo.getBabyInfoAllList(jsonArray);
								// The approved adapter is replaced only when the parsed list has
								// entries; an empty result leaves any earlier adapter on screen.
								if (list != null && list.size() != 0) {
									sortListGrade(list);
									adapter = new BabyListAdapter(
											BabyListActivity.this, list); //正常的宝宝列表
									lv.setAdapter(adapter);
								} 

								// The review list is parsed from the same data array as the
								// approved list.
								ArrayList<AuditBabyInfo> auditList = AuditBabyInfo.getAuditBabyInfoAllList(jsonArray);
								if (auditList != null && auditList.size() != 0) {
									auditAdapter = new BabyAuditListAdapter(
											BabyListActivity.this, auditList); //待审核的宝宝列表
									lvAudit.setAdapter(auditAdapter);
								} 

							} else {
								// Type 15 tells errorHandle which request to repeat after a
								// re-login; doAgain below matches it.
								errorHandle(jsonObj, 15);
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
		if (type == 15) {
			updateAllBabyList();
		}
	}

	class LongItemClickListener implements AdapterView.OnItemLongClickListener {
		private View popView;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The popup and its view are built on the first long press and reused afterwards.
			if (popupWindowHelper == null) {
				popView = LayoutInflater.from(BabyListActivity.this).inflate(
						R.layout.pop_baby_list, null);
				popupWindowHelper = new PopupWindowHelper(popView);
			}
			// The first row gets a popup without the set and delete buttons. Later rows switch
			// both back to visible, because the reused view keeps the last visibility.
			if (position == 0) {
				popView.findViewById(R.id.set).setVisibility(View.GONE);
				popView.findViewById(R.id.del).setVisibility(View.GONE);
			}else	{
				popView.findViewById(R.id.set).setVisibility(View.VISIBLE);
				popView.findViewById(R.id.del).setVisibility(View.VISIBLE);
			}

			popupWindowHelper.showFromBottom(view);
			// Returning true consumes the long press, so the item click does not also fire.
			return true;
		}
	}

}

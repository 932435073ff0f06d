/*
 * Child record still pending the school's review. It differs from BabyInfo only in which entries
 * the list helper keeps and in its list text, the name plus the pending marker.
 */
package cn.bradalio.tonglian.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 待学校审核的宝宝 (audit 0)
public class AuditBabyInfo extends BabyInfo {

	public AuditBabyInfo(JSONObject json) {
		super(json);
	}

	public static ArrayList<AuditBabyInfo> getAuditBabyInfoAllList(JSONArray array) throws JSONException {
		return list(array, 0, AuditBabyInfo::new);
	}

	@Override
	public String toString() {
		return getName() + " 待审核";
	}
}

/*
 * Child profile parsed from a JSON object, either a server reply or a cached database row. Static
 * helpers pick the first entry or filter an array by its audit flag. Missing fields fall back to
 * opt defaults: empty string for text, 0 for numbers.
 */
package cn.bradalio.tonglian.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyInfo implements Serializable {
	private String name, schoolName, gradeName, className, avatar;
	private int sex, relationship, major; // sex 0女孩 1男孩，major 年级
	private long birthday;

	public BabyInfo(JSONObject json) {
		name = json.optString("name");
		// optInt and optLong also convert numeric strings. That is why a database row whose values
		// are all text, such as sex "1", still yields sex 1.
		sex = json.optInt("sex");
		birthday = json.optLong("birthday");
		relationship = json.optInt("relationship");
		schoolName = json.optString("schoolName");
		gradeName = json.optString("gradeName");
		className = json.optString("className");
		avatar = json.optString("avatar");
		major = json.optInt("major");
	}

	// 第一个宝宝，没有则为null
	public static BabyInfo getBabyInfo(JSONArray array) throws JSONException {
		return array.length() == 0 ? null : new BabyInfo(array.getJSONObject(0));
	}

	// 已通过审核的宝宝 (audit 1)
	public static ArrayList<BabyInfo> getBabyInfoAllList(JSONArray array) throws JSONException {
		return list(array, 1, BabyInfo::new);
	}

	protected static <T> ArrayList<T> list(JSONArray array, int audit, Function<JSONObject, T> create)
			throws JSONException {
		// Keeps entries whose audit equals the given value, in array order; a missing audit reads
		// as 0. Example: for [{audit:1},{audit:0},{}], the approved list holds only the first
		// entry and the pending list holds the other two. A non-object element makes getJSONObject
		// throw.
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			if (json.optInt("audit") == audit) {
				list.add(create.apply(json));
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public int getRelationship() {
		return relationship;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getClassName() {
		return className;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getMajor() {
		return major;
	}

	@Override
	public String toString() {
		// The list adapter shows this text, which is why the fields are joined by single spaces.
		return name + " " + schoolName + " " + gradeName + " " + className;
	}
}

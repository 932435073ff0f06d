/*
 * Shows approved children in a plain one-line list. Each row is the item's toString: name, school,
 * grade and class.
 */
package cn.bradalio.tonglian.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.bradalio.tonglian.entity.BabyInfo;

import java.util.ArrayList;

public class BabyListAdapter extends ArrayAdapter<BabyInfo> {

	public BabyListAdapter(Context context, ArrayList<BabyInfo> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}

/*
 * Shows children awaiting review in a plain one-line list. Each row's text is the item's toString:
 * the name followed by the pending marker.
 */
package cn.bradalio.tonglian.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.bradalio.tonglian.entity.AuditBabyInfo;

import java.util.ArrayList;

public class BabyAuditListAdapter extends ArrayAdapter<AuditBabyInfo> {

	public BabyAuditListAdapter(Context context, ArrayList<AuditBabyInfo> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}

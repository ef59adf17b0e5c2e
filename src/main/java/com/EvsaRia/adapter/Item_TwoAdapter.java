/*
 * Adapter for a two-column list that shows each row map's "number" and "name" values. One row at a
 * time can be highlighted through setSelectItem. Views are recycled through Helpholder, so
 * findViewById runs only when a row is first inflated.
 */
package com.EvsaRia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.EvsaRia.R;

import java.util.HashMap;
import java.util.List;

/**
 * 两列列表（编号、名称），选中行高亮
 */
public class Item_TwoAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private Context ctx;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public Item_TwoAdapter(List<HashMap<String, Object>> list, Context ctx) {
		this.list = list;
		this.ctx = ctx;
	}

	/**
	 * Only stores the position. The highlight appears once the list redraws its rows, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelectItem(int position) {
		selectItem = position;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Helpholder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_two, parent, false);
			holder = new Helpholder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (Helpholder) convertView.getTag();
		}
		// Concatenating with "" shows a missing key as the text null instead of throwing.
		holder.tv_number.setText("" + list.get(position).get("number"));
		holder.tv_name.setText("" + list.get(position).get("name"));
		convertView.setBackgroundColor(position == selectItem ? 0xFFBBDEFB : Color.TRANSPARENT);
		return convertView;
	}

	public static class Helpholder {
		public TextView tv_name;
		public TextView tv_number;
	}
}

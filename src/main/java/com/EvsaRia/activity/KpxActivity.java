/*
 * Builds a pickable list of invoicing items from the shared JSON array in Apkutils, then passes
 * the payment amount, trade number and a combined payment/item string to one of two follow-on
 * screens, and closes itself. onCreate registers the activity, loads the layout and calls getView,
 * which binds views, fills the adapter and wires the listeners. Row clicks store the chosen name
 * and number in fields that the OK handler reads later. The Back key is not passed on, so the
 * screen is left through the return button or OK.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.EvsaRia.R;
import com.EvsaRia.adapter.Item_TwoAdapter;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KpxActivity extends Activity {
	private ListView lv_luodan_list, lv_qdzf_list;
	private TextView tv_luodan_number, returnButton, btn_qc, btn_ok,
			tv_luodan_titles, tv_qdzf_name, tv_qdzf_number;
	private Item_TwoAdapter viewadapter, qdzfdapter;
	private String selectitem = "", orderid = "", dish_id = "", tag = "",
			cmdstr = "", strName, opencmd = null, orderstate = "", qdzf_str = "",
			room_name = "", zffs = "", kpx = "";

	private LinearLayout ly_qdzf_Layout;
	private CheckBox titletxt;
	private List<HashMap<String, Object>> list;

	private String isdinner, ZK_INT, VIP_NO, foodName, ZKV_FLO, dishcount;
	private int XW;
	public static Activity LuoDanActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.kpx);
		// Read once at creation and later joined with the chosen item's number when OK is pressed.
		zffs = getIntent().getStringExtra("");
		// Starting empty keeps the OK button blocked until a row has been clicked.
		selectitem = "";
		getView();

	}

	private void getView() {
		tv_luodan_number = (TextView) findViewById(R.id.tv_luodan_number);
		returnButton = (TextView) findViewById(R.id.tv_luodan_return);
		tv_luodan_titles = (TextView) findViewById(R.id.tv_luodan_titles);
		tv_qdzf_name = (TextView) findViewById(R.id.tv_qdzf_name);
		btn_qc = (TextView) findViewById(R.id.btn_qc);
		lv_luodan_list = (ListView) findViewById(R.id.lv_luodan_list);
		lv_qdzf_list = (ListView) findViewById(R.id.lv_qdzf_list);
		ly_qdzf_Layout = (LinearLayout) findViewById(R.id.ll_tongyong_list);
		titletxt = (CheckBox) this.findViewById(R.id.checkBox1);
		tv_qdzf_number = (TextView) findViewById(R.id.tv_qdzf_number);
		titletxt.setVisibility(View.GONE);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_ok.setTag(1000);

		tv_luodan_titles.setText("");
		tv_luodan_number.setText("请选择要需要开票的项目:");
		returnButton.setOnClickListener(new returnButtonListener());
		btn_ok.setOnClickListener(new OKclickListener());
		list = new ArrayList<HashMap<String, Object>>();
		// Each array element becomes one map with "number" and "name" keys; an element that throws
		// JSONException is logged and skipped, so the list can be shorter than the array.
		for (int i = 0; i < Apkutils.jsonfp.length(); i++) {
			JSONObject objsonObject;
			try {
				objsonObject = Apkutils.jsonfp.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("number", "" + objsonObject.getString(""));
				map.put("name", objsonObject.getString("fpname"));

				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		viewadapter = new Item_TwoAdapter(list, KpxActivity.this);
		lv_luodan_list.setAdapter(viewadapter);
		lv_luodan_list.setOnItemClickListener(new ItemListener());

	}

	class returnButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			finish();
		}
	}

	class ItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			// Relies on the adapter storing a Helpholder as each row's tag; the shown row text,
			// not the list map, supplies the selection.
			Item_TwoAdapter.Helpholder holder = (Item_TwoAdapter.Helpholder) view.getTag();
			selectitem = holder.tv_name.getText().toString();
			kpx = holder.tv_number.getText().toString();
			// Marking the position and notifying the adapter redraws the rows so the selection
			// highlight moves.
			viewadapter.setSelectItem(position);

			viewadapter.notifyDataSetChanged();
		}
	}

	class OKclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ignores a second tap that comes too quickly, so the next screen is not started
			// twice.
			if (Apkutils.isFastDoubleClick()) {
				return;
			}
			if (selectitem.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请先选择开票项目!");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("amount", Apkutils.Mjine);
			intent.putExtra("out_trade_no", Apkutils.out_trade_no);
			// The two values are joined with "~", so a payment value "wx" and item number "3" give
			// "wx~3"; a null payment value would appear as "null".
			intent.putExtra("", zffs + "~" + kpx);
			// Print mode 2 opens fpprintActivity; every other mode opens fpCodeActivity.
			if (Apkutils.PRINT_MODE == 2)
				intent.setClass(KpxActivity.this.getApplication(), fpprintActivity.class);
			else
				intent.setClass(KpxActivity.this.getApplication(), fpCodeActivity.class);
			startActivity(intent);
			// Finishing here keeps this picker from staying behind the started screen.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For Back presses the superclass handler is skipped and false is returned, so the default
		// Back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}

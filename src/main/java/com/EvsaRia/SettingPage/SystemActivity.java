/*
 * Settings host that builds one tab per entry in Constant. Each tab's content is an Intent that
 * launches the matching activity, and its tag and label both come from Constant.mTextviewArray. A
 * radio group switches tabs by tag, and a return button finishes the activity. Tags and classes
 * are paired by index, so mTextviewArray must be at least as long as mTabClassArray.
 */
package com.EvsaRia.SettingPage;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.EvsaRia.R;

/**
 * 系统设置页 使用tabhost 切换页面，每个页面里包含一个activity 这些activity 继承自
 * preferenceactivity
 * 
 * 
 */
public class SystemActivity extends TabActivity {
	/**
	 * 选项卡管理
	 */
	private TabHost m_tabHost;
	/**
	 * 选项卡按钮
	 */
	private RadioGroup m_radioGroup;

	private Button ReturnButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system);

		init();
	}

	/**
	 * 初始化组件
	 */
	private void init() {

		// 选项卡管理
		m_tabHost = getTabHost();

		// 选项卡
		for (int i = 0, count = Constant.mTabClassArray.length; i < count; i++) {
			/**
			 * 为每一个选项卡指定一个标识 setIndicator(String name)
			 * 选项卡的显示，这俩给有很多方法setIcon() 图标，setIndicator()以字符串的方式显示
			 * setContent(Intent intent) 选项卡的内容，这里通过Intent内容为一个activity
			 * */
			TabHost.TabSpec tab = m_tabHost
					.newTabSpec(Constant.mTextviewArray[i])
					.setIndicator(Constant.mTextviewArray[i])
					.setContent(getTabItemIntent(i));

			// The tag set here is the key that setCurrentTabByTag uses below.
			m_tabHost.addTab(tab);
		}
		ReturnButton = (Button) findViewById(R.id.btnreturn);
		ReturnButton.setOnClickListener(new ReturnListener());
		m_radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		m_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Three radio ids are handled, mapping to indexes 0, 1 and 2; any other id
						// leaves the current tab unchanged.
						switch (checkedId) {
						case R.id.system_tab1:
							m_tabHost.setCurrentTabByTag(Constant.mTextviewArray[0]);
							break;
						case R.id.system_tab2:
							m_tabHost.setCurrentTabByTag(Constant.mTextviewArray[1]);
							break;
						case R.id.system_tab3:
							m_tabHost.setCurrentTabByTag(Constant.mTextviewArray[2]);
							break;
						}
					}
				});
		// 默认选中点
		((RadioButton) m_radioGroup.getChildAt(0)).toggle();
	}

	/**
	 * 获取Intent
	 * 
	 * @param index
	 *            位置
	 * @return 打开对应选项卡Activity的Intent
	 */
	private Intent getTabItemIntent(int index) {
		// Index i maps to the class at the same position, e.g. 1 opens Activity3.
		return new Intent(this, Constant.mTabClassArray[index]);
	}

	class ReturnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closing the host also closes the tab activities it contains.
			SystemActivity.this.finish();
		}

	}
}

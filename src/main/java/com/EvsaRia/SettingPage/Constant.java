package com.EvsaRia.SettingPage;

/**
 * 配置选项卡按钮
 * 
 */
public class Constant {
	/**
	 * 配置选项卡按钮
	 */
	public static String[] mTextviewArray = { "基础信息设置", "软件信息", "修改密碼" };

	/**
	 * Activity 类名
	 */
	public static Class[] mTabClassArray = { Activity1.class, Activity3.class,xgmmActivity.class };
}

/*
 * Shows a static information screen: onCreate only inflates its layout and keeps no state.
 */
package com.jd.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * 关于应用
 * @ClassName: AboutActivity  
 * @Description: 显示基本信息
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}

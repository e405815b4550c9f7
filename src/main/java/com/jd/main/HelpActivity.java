/*
 * Shows the usage instructions screen; onCreate only inflates its layout and keeps no state.
 */
package com.jd.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * 
 * @ClassName: HelpActivity  
 * @Description: 基本用法的介绍
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}

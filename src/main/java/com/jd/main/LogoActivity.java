/*
 * Full-screen splash screen that shows text from AppHelper.getAppInfo for this package. It starts
 * a new SplashTask each time the activity becomes visible.
 */
package com.jd.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jd.util.AppHelper;

/**
 * @ClassName: LogoActivity  
 * @Description: Logo页
 */
public class LogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  
	    // requestWindowFeature must come before setContentView, or Android throws, so the title is
	    // removed and the window made full screen first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    setContentView(R.layout.activity_logo);
	    TextView textViewSoft = (TextView)findViewById(R.id.tvLogo);
	    textViewSoft.setText(AppHelper.getAppInfo(this, getPackageName()));
	}

	@Override
	protected void onStart() {
		super.onStart();
		//异步Logo页显时间
		SplashTask splashTask=new SplashTask(this);
		splashTask.execute();
	}
}

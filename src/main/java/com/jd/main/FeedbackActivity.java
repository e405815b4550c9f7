/*
 * Collects a contact and a suggestion from two text fields and hands them to a mail app as a
 * pre-filled message. onSendIdea takes a View, as a click handler does, reads both fields and
 * starts the mail intent.
 */
package com.jd.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * @ClassName: FeedbackActivity  
 * @Description: 接受用户反馈的意见建议
 */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	public void onSendIdea(View view){
		System.out.println("onSendIdea");


        TextView contactView = (TextView) findViewById(R.id.edit_mail);
        TextView ideaView = (TextView) findViewById(R.id.edit_text);
    	// An empty suggestion sends nothing. The contact field may be empty, and both values are
    	// joined into one body with a newline between them.
    	if(ideaView.getText().length()>0){
		// ACTION_SENDTO with a mailto URI limits the choice of handlers to mail apps.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("mailto:feedback@mail.example"));
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "关于《我的家族》的建议及反馈");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, "联系方式："+contactView.getText()+"\n建议及反馈："+ideaView.getText()); // Your feedback
		startActivity(sendIntent);
    	}
    }
}

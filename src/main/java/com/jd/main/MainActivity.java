/*
 * A relationship calculator: person buttons pick an entry by tag, "的" chains them and "=" ends a
 * chain, and each step looks up the concatenated tag path in relation tables loaded from shared
 * preferences. onClickBtn and onClickFQ record the tapped tag and person, and onClickResult and
 * onClickEqual pass to handleOperator. handleOperator extends pathKey, finds the match and pushes
 * path and name history for onClickMoveBack. When only an "n" variant of a path exists, the person
 * buttons are disabled until onClickRanks appends a seniority tag. handleOperator writes
 * commentHint, which is set only when handleMessage handles message 1.
 */
package com.jd.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.socialization.CommentFilter;
import cn.sharesdk.socialization.QuickCommentBar;
import cn.sharesdk.socialization.Socialization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.a.Person;

import com.jd.util.AppHelper;
import com.jd.download.UpdateChecker;

/**
 * @ClassName: MainActivity  
 * @Description: Main
 */
public class MainActivity extends Activity implements Handler.Callback, 
        View.OnClickListener, 
        AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	private Spinner categorySpinner;

	Context appContext;
	private TextView expressionView, resultView,  statusView;
	private QuickCommentBar commentBar;
	private TextView commentHint;
	private OnekeyShare oneKeyShare;
	private CommentFilter commentFilter;
	private String topicTitle, topicText, topicTag, siteName;
	private String currentName;    //计算结果
	private String currentTag;  // 当前按钮的Tag串
	/**
	 * After every match this is replaced by the matched entry's own tag, so lookups continue from
	 * that tag rather than the raw concatenation.
	 */
	private String pathKey;     //查找路径串[可累加]
	private String seniorityTerm;  // 排行提示词
	private String noDataText = "没有数据";
	/**
	 * Parallel stacks: each successful step pushes the path it matched and the expression text
	 * together, and onClickMoveBack pops both together, so their sizes stay equal.
	 */
	private ArrayList<String>  nameHistory, pathHistory;
	/**
	 * True after "的", false after "=". It decides whether the next person tap clears the chain and
	 * which operator later steps append.
	 */
	private boolean possessiveMode = true;

	private TextView genderLabel;

	private Button backButton, shareButton;
    /**
     * Set once the current tap has been evaluated, so a repeated "的" or "=" only swaps the
     * trailing operator instead of extending the path again.
     */
    private boolean resultShown = false;
    /**
     * 1 is shown as 男 and 2 as 女; handleOperator compares it with the tapped entry's sex.
     */
    private int gender;
	/**
	 * Entry for the last tapped tag; matchedPerson holds the result of the last lookup and is
	 * checked again by handleOperator at the next step.
	 */
	private Person currentPerson;
	private Person matchedPerson;
	private List kinRoots;
	/**
	 * All of these are toggled together by setButtonsEnabled.
	 */
	private int[] numberButtonIds = new int[]{R.id.btn1, R.id.btn2, R.id.btn3, 
			 R.id.btn4,  R.id.btn5, R.id.btn6, R.id.btn7,
	         R.id.btn8, R.id.btn9, R.id.btn10, R.id.btn11};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		setContentView(R.layout.activity_main);
		
		categorySpinner = (Spinner) findViewById(R.id.spinner_lang);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.category_array, R.layout.spinner_lang);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(adapter);
		categorySpinner.setOnItemSelectedListener(this);		
		expressionView =(TextView)findViewById(R.id.texExp);
		resultView=(TextView)findViewById(R.id.texName);
		statusView=(TextView)findViewById(R.id.texInfo);
		shareButton = (Button)findViewById(R.id.button5);
		backButton = (Button)findViewById(R.id.button4);
		genderLabel = (TextView)findViewById(R.id.text_sex);
		// shareButton and backButton must already be found, because setButtonsEnabled sets them as
		// well.
		setButtonsEnabled(true);
		// The lists must exist before resetState, which clears them.
		pathHistory = new ArrayList<String>();   
		nameHistory = new ArrayList<String>();
		
	    kinRoots = new ArrayList<Person>();
        // gender is set before resetState, because resetState picks the label from it.
        gender = 1;
		resetState();
		loadSavedData();
		// The sharing setup is not done here; until handleMessage handles message 1, commentHint
		// and oneKeyShare stay null.
		new ShareInitThread(this).start();

		Toast.makeText(this,"欢迎使用本软件",Toast.LENGTH_LONG).show(); 
	}

    /**
     * Searches the roots in load order and returns the first non-null result of find; it returns
     * null when no root matches or no root is loaded.
     */
    private Person findPerson(String tag) {
        for (Iterator it = kinRoots.iterator(); it.hasNext();) {
            Person rn = (Person) it.next();
            Person kn = rn.find(tag);
            if (kn != null)
                return kn;
        }
        return null;
    }

    /**
     * 从保存的json数据中加载关系表
     */
    private void loadSavedData() {
    	// Each top-level key of the JSON stored under "json" in prefs "dat" becomes one root,
    	// named by that key and parsed from its object. With nothing stored, the list stays empty.
    	try {
            kinRoots.clear();
            SharedPreferences config = getSharedPreferences("dat", MODE_PRIVATE);
            String json = config.getString("json", null);
            if(json != null) {
                JSONObject js = new JSONObject(json);
                Iterator it = js.keys();
                while(it.hasNext()) {
                    String site = (String)it.next();
                    Person root = new Person(site);
                    root.parse(js.getJSONObject(site));
                    kinRoots.add(root);
                }
            }
    	} catch(JSONException e){
    		// A parse failure is only printed; roots added before it stay in the list.
    		e.printStackTrace();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }

    private void setButtonsEnabled(boolean enabled) {
        for(int i = 0; i < numberButtonIds.length; i++) {
            View btnNumber = findViewById(numberButtonIds[i]);
            btnNumber.setEnabled(enabled);
        }
        // Share and back are set to the opposite of the person buttons, so disabling the buttons
        // for a seniority prompt enables share and back.
        shareButton.setEnabled(!enabled);
        backButton.setEnabled(!enabled);
    }

    //重置
    private void resetState() {
        // Returns to the start of a chain: empty tag and path, result "我", possessive mode,
        // buttons on, histories and matches cleared. gender itself is kept and only its label is
        // refreshed.
        currentTag = "";
        pathKey = "";
        currentName = "我";
        resultView.setText(currentName);
        expressionView.setText("");
        statusView.setText("");
        resultShown = false;
        possessiveMode = true;
        setButtonsEnabled(true);		
        pathHistory.clear();
        nameHistory.clear();
        if(gender == 1)
            genderLabel.setText("男");
        else
            genderLabel.setText("女");
        matchedPerson = null;
        currentPerson = null;	
    }

    private void handleOperator(String opr) {
        // Evaluates the tapped tag against the chain and appends opr to the expression. oldPath
        // lets a miss restore the path.
        String oldPath = pathKey;
        if(matchedPerson != null){
        	int pgender = matchedPerson.getSex();
        	// Tag "i" with sex 1, or "j" with sex 2, is refused and all state is left unchanged.
        	if((currentTag.equals("i") && pgender == 1) || (currentTag.equals("j") && pgender == 2)){
        		statusView.setText("这个关系我也醉了！"); 
        		return;
        	}
        	// When the matched entry's self tags contain the tag, pathKey is not extended; only the
        	// expression and history grow.
        	if(matchedPerson.getSelfTags().contains(currentTag)){
                currentName = expressionView.getText().toString() + currentPerson.getName();
                expressionView.setText(currentName + opr);
                resultView.setText(matchedPerson.getName());
	            pathHistory.add(pathKey);
                nameHistory.add(currentName);
                commentHint.setHint("留下对你"+matchedPerson.getName()+"的祝福吧！");
                resultShown = true;
	            return;
        	}  		
        }
        pathKey += currentTag;
        // The path is empty only when no tag has been tapped since reset, so the expression starts
        // from "我".
        if(pathKey.equals("")) {
            currentName = "我";
            expressionView.setText(currentName + opr);
            resultView.setText(currentName);
        }else{
            
        	matchedPerson = findPerson(pathKey);
            // Both the exact path and its "n" variant are looked up, and the exact match wins when
            // both exist.
            Person namelessPerson = findPerson(pathKey + "n");
            /*
             * 先查有名字的人
             */
            if(matchedPerson == null && namelessPerson != null) {
                /*
                * 查没名字的人
                */
            	seniorityTerm = namelessPerson.getSeniorityTerm();
            	// pathKey is left as the raw concatenation and nothing is pushed. onClickRanks
            	// appends the chosen seniority tag to it and pushes history on a match.
            	statusView.setText(seniorityTerm+"年长/年轻？");
                // The person buttons are disabled so only a seniority choice can continue the
                // chain.
                setButtonsEnabled(false);
                currentName = expressionView.getText().toString() + currentPerson.getName();
                expressionView.setText(currentName + opr);
            }else if(matchedPerson != null) {
                // When the result is "我" and gender differs from currentPerson's sex, the result is
                // replaced by the "j" or "i" entry.
                if(matchedPerson.getName().equals("我")) {
                    if(gender == 1 && currentPerson.getSex() == 2)
                        matchedPerson = findPerson("j");
                    else if(gender == 2 && currentPerson.getSex() == 1)
                        matchedPerson = findPerson("i");
                }

                // A note, when present, is shown on a second line under the name.
                if(matchedPerson.getNote() != null)
                    resultView.setText(matchedPerson.getName() + "\n" + matchedPerson.getNote());
                else
                    resultView.setText(matchedPerson.getName());
                // The expression text is the previous expression plus the tapped person's name.
                // For example, with "" and a person named X it becomes "X", and "X的" is shown.
                currentName = expressionView.getText().toString() + currentPerson.getName();
                expressionView.setText(currentName + opr);
                pathHistory.add(pathKey);
                nameHistory.add(currentName);
                //提示语
                commentHint.setHint("留下对你"+matchedPerson.getName()+"的祝福吧！");
                // The next step continues from matchedPerson.getTag(), not from the concatenated tags.
                pathKey = matchedPerson.getTag();
            }else {
                // On a miss the path reverts and nothing is pushed, but resultShown is still set
                // below, so repeating the operator only swaps it.
                pathKey = oldPath;
                statusView.setText(noDataText);
            }
        }
        resultShown = true;
    }

	private void showShareMenu() {
		oneKeyShare.show(this);
	}

	private void confirmExit() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出本应用")
				.setPositiveButton("确定", new FinishOnClickListener(this)).setNegativeButton("取消", null).show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		int state;
		// Message 1 performs the sharing and comment setup. Message 2 carries a like result in
		// arg1, where 1 means success, and shows a toast only if the library finds that string
		// resource.
		switch (msg.what) {
		case 1:
			// 创建ShareSDK的实例
			ShareSDK.initSDK(this);

			// 注册社交功能模块，如果用单独的SDK，则可以不用注册此模块
			ShareSDK.registerService(Socialization.class);

            /** 设置评论回调函数 */
			Socialization.setCommentListener(new CommentCallback(this));
			/** 设置点赞回调函数 */
			Socialization.setLikeListener(new LikeCallback(this));

			// 初始化快捷分享功能
			oneKeyShare = new OnekeyShare();

			//关闭sso授权
			oneKeyShare.disableSSOWhenAuthorize();
			oneKeyShare.setTitle(getString(R.string.share_name));// 分享时Notification的图标和文字
			oneKeyShare.setTitleUrl("http://appupgrade.app.example:8080/AppMgr/appshareurl?appid=MyFamily&type=0");
			oneKeyShare.setText("超好用的家族称呼：我的家族.");
			oneKeyShare.setViewToShare(findViewById(R.id.relativeLayout1));
			oneKeyShare.setUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=timeline&isTimeline=true&actionFlag=0&params=pname=com.jd.main&versioncode=1&actionflag=0&channelid=&isappinstalled=1]");
			oneKeyShare.setComment("超好用的家族称呼：我的家族.");
			oneKeyShare.setSite(getString(R.string.app_name));
			oneKeyShare.setSiteUrl("http://appupgrade.app.example:8080/AppMgr/appshareurl?appid=MyFamily&type=0");

            /** 设置评论主题 */
			topicTitle = getString(R.string.topic_title);
			topicText = getString(R.string.topic_text);
			topicTag = getString(R.string.topic_tag);
			siteName = getString(R.string.app_name);
			
			// 底部默认评论栏
			commentBar = (QuickCommentBar) findViewById(R.id.bottomBar);
			// 设置评论主题
			commentBar.setTopic(topicTitle, topicText, topicTag, siteName);
			commentBar.setTextToShare(getString(R.string.comment_text));
			// 隐藏评论栏的返回按钮
			commentBar.getBackButton().setVisibility(View.GONE);
			commentBar.getBackButton().setOnClickListener(this);
			// 不允许切换授权账号
			commentBar.setAuthedAccountChangeable(false);
			// 获取输入框
			commentHint=(TextView)commentBar.getChildAt(1);
			// 添加评论过滤器
			CommentFilter.Builder builder = new CommentFilter.Builder();
			builder.append(new EmptyCommentFilter());
			builder.append(new LengthCommentFilter());
			commentFilter = builder.build();
			// The bar gets one filter built from the empty and the length checks.
			commentBar.setCommentFilter(commentFilter);
			commentBar.setOnekeyShare(oneKeyShare);
			break;
		case 2:
			state = msg.arg1;
			if (state == 1) {
				int resId = cn.sharesdk.framework.utils.R.getStringRes(appContext, "like_success");
				if (resId > 0) {
					Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
				}
			} else {
				int resId = cn.sharesdk.framework.utils.R.getStringRes(appContext, "like_fail");
				if (resId > 0) {
					Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		// Returning false reports the message as not handled by this callback.
		return false;
	}

	/**
	 * ViewSwitcher.ViewFactory接口方法
	 * @see android.widget.ViewSwitcher.ViewFactory#makeView()
	 */
	@Override
	public View makeView() {
		// Supplies a plain TextView each time a ViewSwitcher asks for a view.
		TextView textView = new TextView(this);
		return textView;
	}

    /*
	 * 关于
	 * 
	 * @param item
	 */
	public void onAbout(MenuItem item) {
		// Menu click handlers here open the same screens as the matching onOptionsItemSelected
		// cases.
		startActivity(new Intent(this, AboutActivity.class));
		System.out.println(" ==onAbout== ");
	}

	@Override
	public void onClick(View v) {
		// Any click routed here shows the exit confirmation.
		confirmExit();
	}

	public void onClickBtn(View view) {
	    // A person tap only records the tag and shows that person's name, and evaluation waits for
	    // "的" or "=". resultShown is cleared so the next operator evaluates this tag.
	    resultShown = false;
		statusView.setText("");
		// The tag must name an entry in the loaded tables, because the found entry is dereferenced
		// at once. This handler trims the tag, but onClickFQ does not.
		currentTag = view.getTag().toString().trim();
		currentPerson = findPerson(currentTag);
		resultView.setText(currentPerson.getName());

        // After "=", a new tap clears path, history and the last match; after "的" it extends the chain.
        if (!possessiveMode) {
        	pathKey = "";
        	expressionView.setText("");
        	pathHistory.clear();
        	nameHistory.clear();
        	matchedPerson = null;
        }
	}

	public void onClickEqual(View view) {
		// "=" ends the chain, so the next person tap starts over. If this tap was already
		// evaluated, only the trailing operator changes, for example "X的" becomes "X=".
		possessiveMode = false;
		if(!resultShown)
			handleOperator("=");
		else
		    expressionView.setText(currentName + "=");
	}

	public void onClickFQ(View view) {
		// Works like onClickBtn, and at the start of a chain it also sets the user's gender.
		resultShown = false;
		statusView.setText("");
		currentTag = view.getTag().toString();
		currentPerson = findPerson(currentTag);
		resultView.setText(currentPerson.getName());

        if (!possessiveMode) {
            pathKey = "";
            expressionView.setText("");
            pathHistory.clear();
            nameHistory.clear();
            matchedPerson = null;
        }
		// Only at the start of a chain: the user's gender becomes the opposite of the chosen
		// entry's sex; sex 1 gives 2.
		if(pathKey .equals("")){
			if (currentPerson.getSex() == 1) {
				gender = 2;
				genderLabel.setText("女");
	        } else  {
	        	gender = 1;
	        	genderLabel.setText("男");
	        };
		}
	}

	public void onClickMoveBack(View view) {
		statusView.setText("");
		// Steps back only with at least two entries: for example, [p1, p2] pops p2 and rebuilds
		// the state for p1. With one entry or none there is nothing earlier, so it resets fully.
		if(pathHistory.size() > 1){
			pathHistory.remove(pathHistory.size()-1);
			nameHistory.remove(nameHistory.size()-1);
			// The stored raw path is used for lookup; pathKey then continues from that entry's
			// tag.
			String oldPath= pathKey = pathHistory.get(pathHistory.size()-1);
			currentName= nameHistory.get(nameHistory.size()-1);
			if (possessiveMode) {
				expressionView.setText(currentName + "的");
	        }else{
				expressionView.setText(currentName + "=");
	        };
	        // The stored path was pushed after a match, so the lookup is expected to find it
	        // again.
	        matchedPerson = findPerson(oldPath);
	        pathKey = matchedPerson.getTag();
			resultView.setText(matchedPerson.getName());
			// resultShown stays set, so the next operator only swaps the trailing sign.
			resultShown = true;
		}else{
			resetState();
		}
	}

	/**
	 * Appends the seniority tag to the path that matched only its "n" variant, and drops it again
	 * on a miss; buttons are re-enabled whether or not it matches.
	 */
	public void onClickRanks(View view) {
		TextView textView = (TextView)view;
		String tag = view.getTag().toString();
		pathKey += tag;
        matchedPerson = findPerson(pathKey);
        if (matchedPerson != null) {
            statusView.setText("");
            if(matchedPerson.getNote() != null)
                resultView.setText(matchedPerson.getName() + "\n" + matchedPerson.getNote());
            else
                resultView.setText(matchedPerson.getName());
            // For example, currentName "X" with term "T" and button text "Y" becomes "X(TY)".
            currentName += "(" + seniorityTerm + textView.getText() + ")";
			if (possessiveMode) {
				expressionView.setText(currentName + "的");
	        }else{
				expressionView.setText(currentName + "=");
	        };
			pathHistory.add(pathKey);
            nameHistory.add(currentName);
            pathKey = matchedPerson.getTag();
        } else {
            // Removes exactly the appended tag, so the raw path is restored for another attempt.
            pathKey = pathKey.substring(0, pathKey.length() - tag.length());
            statusView.setText(noDataText);
        }
		// Buttons come back even on a miss, so the user can tap another person or operator.
		setButtonsEnabled(true);
	}

	public void onClickRest(View view) {
		resetState();
	}

	public void onClickResult(View view) {
		// "的" keeps the chain open, so the next person tap extends the path instead of clearing
		// it.
		possessiveMode =true;
		if(!resultShown)
			handleOperator("的");
		else
		    expressionView.setText(currentName + "的");
	}

	/*
	 * 分享
	 * @param item
	 * 
	 */
	public void onClickShare(MenuItem item) {
		showShareMenu();
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration and SDK start made in handleMessage for message 1.
		ShareSDK.unregisterService(Socialization.class);
		ShareSDK.stopSDK();
	}

	/*
	 * 退出
	 * @param item
	 * 
	 */
	public void onExit(MenuItem item) {
		System.out.println(" ==onExit== ");
		confirmExit();
	}

	/*
	 * 反馈
	 * @param item
	 * 
	 */
	public void onFeedback(MenuItem item) {
		
		startActivity(new Intent(this,FeedbackActivity.class));
		System.out.println(" ==onFeedback== ");
	}

	/*
	 * 帮助
	 * @param item
	 * 
	 */
	public void onHelp(MenuItem item) {
		
		startActivity(new Intent(this, HelpActivity.class));
		System.out.println(" ==onHelp== ");
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit dialog, and the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
					confirmExit();
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 菜单功能
	 * @param item
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share_app:
			showShareMenu();
			break;
		case R.id.help_app:
			startActivity(new Intent(this,HelpActivity.class));
			break;
		case R.id.feedback_app:
			startActivity(new Intent(this,FeedbackActivity.class));
			break;
		case R.id.about_app:
			startActivity(new Intent(this,AboutActivity.class));
			break;

		default:
			// Any item id other than the four above opens the exit confirmation.
			confirmExit();
			break;
		}
			return super.onOptionsItemSelected(item);
		}

	/*
	 * 检查更新
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so an update check happens whenever AppHelper.needCheckUpdate
		// allows it, not only at launch.
		if(AppHelper.needCheckUpdate(this)){
			UpdateChecker upC= new UpdateChecker(this);
			upC.checkUpdate();
		}
	}

}

// Stand-in for ShareSDK's comment bar: a back button, the input, then send, like and share.
package cn.sharesdk.socialization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * The constructor adds back, a stretching input, send, like and share buttons; onClick sends the
 * input text through the current Socialization, likes the topic, or shows the OnekeyShare, doing
 * nothing while those are null.
 */
public class QuickCommentBar extends LinearLayout implements View.OnClickListener {
    private final Button back, send, like, share;
    private final EditText input;
    private String topicId, topicTitle, topicTag, site, textToShare;
    private boolean accountChangeable = true;
    private CommentFilter filter;
    private OnekeyShare onekeyShare;

    public QuickCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        back = button("返回");
        input = new EditText(context);
        input.setHint("写评论");
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = button("发送");
        like = button("赞");
        share = button("分享");
    }

    private Button button(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    public View getBackButton() {
        return back;
    }

    public void setTopic(String id, String title, String tag, String site) {
        this.topicId = id;
        this.topicTitle = title;
        this.topicTag = tag;
        this.site = site;
    }

    public void setTextToShare(String text) {
        this.textToShare = text;
    }

    public void setAuthedAccountChangeable(boolean changeable) {
        this.accountChangeable = changeable;
    }

    public void setCommentFilter(CommentFilter filter) {
        this.filter = filter;
    }

    public void setOnekeyShare(OnekeyShare share) {
        this.onekeyShare = share;
    }

    @Override
    public void onClick(View v) {
        Socialization service = Socialization.current;
        if (v == share && onekeyShare != null) {
            onekeyShare.show(getContext());
        } else if (v == send && service != null) {
            service.comment(topicId, topicTitle, input.getText().toString(), filter);
        } else if (v == like && service != null) {
            service.like(topicId, topicTitle);
        }
    }
}

// Stand-in for ShareSDK: what becomes of a comment from the bar.
package cn.sharesdk.socialization;

public interface CommentListener {
    void onSuccess(Comment comment);

    void onFail(Comment comment);

    void onError(Throwable t);
}

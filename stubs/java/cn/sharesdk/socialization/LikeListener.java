// Stand-in for ShareSDK: what becomes of a like from the bar.
package cn.sharesdk.socialization;

public interface LikeListener {
    void onSuccess(String sns, String objId, String serverId);

    void onFail(String sns, String objId, String serverId, String errorDesc);
}

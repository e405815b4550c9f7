// Stand-in for ShareSDK: the comment to post; its JSON is what putComment encrypts.
package cn.sharesdk.socialization.content;

import cn.sharesdk.framework.Service;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * toString gives the keys, topic, title and text as JSON.
 */
public final class CommentAction {
    private final HashMap<String, Object> fields = new HashMap<String, Object>();

    public CommentAction(Service service, String topicId, String title, String text) {
        fields.put("appkey", service.getAppKey());
        fields.put("device", service.getDeviceKey());
        fields.put("topicid", topicId);
        fields.put("title", title);
        fields.put("text", text);
    }

    @Override
    public String toString() {
        return new JSONObject(fields).toString();
    }
}

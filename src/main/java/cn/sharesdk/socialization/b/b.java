/*
 * Base class for socialization events: setters store platform id, topic, title, comment id and
 * content, and toMap adds them to the parent map along with the subclass's event type. When the
 * platform id maps to a known platform name, it also adds that platform's user id and a
 * pipe-joined, URL-encoded snapshot of the stored profile fields.
 */
package cn.sharesdk.socialization.b;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.Service;
import cn.sharesdk.framework.ShareSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public abstract class b extends Service.ServiceEvent {
	protected int platformId;
	private String commentId;
	private String topicId;
	private String title;
	private Object content;

	public b(Service serv) {
		super(serv);
	}

	protected abstract String a();

	public void a(int id) {
		this.platformId = id;
	}

	public void a(Object content) {
		this.content = content;
	}

	public void a(String topicId) {
		this.topicId = topicId;
	}

	public void b(String id) {
		this.commentId = id;
	}

	public void c(String title) {
		this.title = title;
	}

	// Joins the given user fields with '|', URL-encoding each value
	private String a(PlatformDb db, String[] keys) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		StringBuilder sb4UrlEncode = new StringBuilder();
		int i = 0;
		for (String key : keys) {
			// A separator goes before every key after the first, even when the value is empty, so
			// fields keep their positions: nickname "Ann", empty icon and gender "0" give
			// "Ann||0".
			if (i > 0) {
				sb4UrlEncode.append('|');
				sb.append('|');
			}
			i++;
			String v = db.get(key);
			if (!TextUtils.isEmpty(v)) {
				// Only the debug copy masks the secret as ***, while the returned string keeps it
				// encoded.
				sb.append("secret".equals(key) ? "***" : v);
			} else {
				continue;
			}
			sb4UrlEncode.append(URLEncoder.encode(v, "utf-8"));
		}
		if (cn.sharesdk.socialization.c.a.debug) {
			System.out.println("======UserData: " + sb.toString());
		}
		return sb4UrlEncode.toString();
	}

	protected final String a(Platform platform) {
		String userData = null;
		PlatformDb db = platform.getDb();
		// Encoding or database errors are swallowed, so snsUserData can be null.
		try {
			userData = a(db, new String[]{"nickname", "icon", "gender", "snsUserUrl", "resume", "secretType", "secret", "birthday", "followerCount", "favouriteCount", "shareCount", "snsregat", "snsUserLevel", "educationJSONArrayStr", "workJSONArrayStr"});
		} catch (Throwable t) {
			if (cn.sharesdk.socialization.c.a.debug) {
				t.printStackTrace();
			}
		}
		return userData;
	}

	@Override
	protected HashMap toMap() {
		HashMap<String, Object> map = super.toMap();
		map.put("type", a());
		map.put("topicid", this.topicId);
		map.put("title", this.title);
		String platName = ShareSDK.platformIdToName(this.platformId);
		// snsplat, snsuid and snsUserData are added only when the id resolves to a platform name.
		if (!TextUtils.isEmpty(platName)) {
			map.put("snsplat", Integer.valueOf(this.platformId));
			Platform platform = ShareSDK.getPlatform(platName);
			String userId = null;
			// For TencentWeibo the user id is read from the stored "name" field instead of
			// getUserId().
			if ("TencentWeibo".equals(platform.getName())) {
				userId = platform.getDb().get("name");
			} else {
				userId = platform.getDb().getUserId();
			}
			if (!TextUtils.isEmpty(userId)) {
				map.put("snsuid", userId);
			}
			map.put("snsUserData", a(platform));
		}
		if (!TextUtils.isEmpty(this.commentId)) {
			map.put("commentid", this.commentId);
		}
		if (this.content != null) {
			map.put("content", this.content);
		}
		return map;
	}
}

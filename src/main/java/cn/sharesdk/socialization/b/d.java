/*
 * Share event with type SHARE: a(sp, result) runs the result through filterShareContent and keeps
 * its shareID and shareContent. toMap then adds shareId only when it is non-empty.
 */
package cn.sharesdk.socialization.b;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Service;

import java.util.HashMap;

public class d extends b {
	private String shareId;

	public d(Service serv) {
		super(serv);
	}

	@Override
	protected String a() {
		return "SHARE";
	}

	public void a(Platform.ShareParams sp, HashMap result) {
		result = filterShareContent(this.platformId, sp, result);
		// A missing "shareID" stays null, so toMap leaves it out.
		this.shareId = result.get("shareID") == null ? null : String.valueOf(result.get("shareID"));
		// This is stored as the base class's content, so the parent toMap sends it under
		// "content".
		a(result.get("shareContent"));
	}

	@Override
	protected HashMap toMap() {
		HashMap<String, Object> map = super.toMap();
		if (!TextUtils.isEmpty(this.shareId)) {
			map.put("shareId", this.shareId);
		}
		return map;
	}
}

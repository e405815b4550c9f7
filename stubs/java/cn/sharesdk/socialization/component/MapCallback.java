// Stand-in for ShareSDK: puts a response's body into a map as "response".
package cn.sharesdk.socialization.component;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import m.framework.http.ResponseHandler;

public final class MapCallback implements ResponseHandler {
    private final HashMap map;

    public MapCallback(HashMap map) {
        this.map = map;
    }

    @Override
    public void onResponse(InputStream in) {
        try {
            map.put("response", new String(in.readAllBytes(), "utf-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

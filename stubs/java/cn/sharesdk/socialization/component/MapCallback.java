// Stand-in for ShareSDK: puts a response's body into a map as "response".
package cn.sharesdk.socialization.component;

import java.io.ByteArrayOutputStream;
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
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
            map.put("response", body.toString("utf-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Tests the socialization service's parts directly against the stub server, without the UI.
 * startService points serverUrl at the server and sets upconftime to Long.MAX_VALUE so that
 * registration never refreshes the configuration. It then initialises ShareSDK and takes the
 * registered Socialization.current. stop shuts down both. The tests cover CommentConfig requests,
 * the clock offset and share interval, a share event's JSON, and the local database's replace and
 * error results.
 */
package cn.sharesdk.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.socialization.content.CommentAction;
import cn.sharesdk.socialization.database.SettingsStore;
import cn.sharesdk.socialization.network.CommentConfig;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServicePartsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private Socialization service;

    @Before
    public void startService() throws Exception {
        // --shareinterval 2000 is the interval the share-time test expects.
        server = StubServer.start("--port", "0", "--shareinterval", "2000");
        SettingsStore.getInstance(app).putString("serverUrl", "http://localhost:" + server.getAddress().getPort());
        // With upconftime at the maximum, the saved serverUrl is kept and never replaced by
        // fetched configuration.
        SettingsStore.getInstance(app).putLong("upconftime", Long.MAX_VALUE);
        ShareSDK.initSDK(app);
        ShareSDK.registerService(Socialization.class);
        service = Socialization.current;
    }

    @After
    public void stop() {
        ShareSDK.stopSDK();
        server.stop(0);
    }

    @Test
    public void commentConfigReadsWhatTheServerHoldsForATopic() throws Exception {
        CommentConfig config = service.config;
        config.putComment(new CommentAction(service, "topic-1", "标题", "第一条"));
        // The count is read from the "res" object of the raw JSON that countInteract returns.
        assertEquals(1, new JSONObject(config.countInteract("topic-1")).getJSONObject("res").getInt("comments"));
        HashMap<Object, Object> ids = new HashMap<Object, Object>();
        // The result arrives in the passed map under "response" as raw JSON text, not as a return
        // value.
        config.fetchCommentIds("topic-1", ids);
        String id = new JSONObject((String) ids.get("response")).getJSONObject("res").getJSONArray("list").getString(0);
        HashMap<Object, Object> comments = new HashMap<Object, Object>();
        ArrayList<String> wanted = new ArrayList<String>();
        wanted.add(id);
        // Fetching by id is expected to return the comment's text and the device key that posted
        // it.
        config.fetchComments("topic-1", wanted, comments);
        JSONObject comment = new JSONObject((String) comments.get("response")).getJSONObject("res").getJSONArray("list").getJSONObject(0);
        assertEquals("第一条", comment.getString("text"));
        assertEquals(service.getDeviceKey(), comment.getString("device"));
    }

    @Test
    public void timesFollowTheClockOffsetAndTheShareInterval() {
        CommentConfig config = service.config;
        SettingsStore.getInstance(app).putLong("timeDeff", 60000L);
        // With a timeDeff of 60000, server time reads as 60 s behind the local clock, that is now
        // minus 60000.
        assertTrue(Math.abs(System.currentTimeMillis() - 60000L - config.getServerTime()) < 1000);
        SettingsStore.getInstance(app).putInt("shareinterval", 2000);
        // Before any recorded share, the next time is 0 + 2000, which is just the interval.
        assertEquals(2000, config.getNextShareTime(1));
        config.recordShareTime(1);
        // After recording, the next share time is now plus 2000 ms.
        assertTrue(Math.abs(System.currentTimeMillis() + 2000 - config.getNextShareTime(1)) < 1000);
        // Platform 2 has no recorded share, so it still answers with the bare interval.
        assertEquals(2000, config.getNextShareTime(2));
    }

    @Test
    public void shareEventCarriesThePlatformUserDataAndTheShareId() throws Exception {
        // The platform's preference file supplies the user fields. snsuid is expected to come from
        // "name", not from "userID".
        app.getSharedPreferences("ShareSDK_TencentWeibo", Context.MODE_PRIVATE).edit().putString("name", "tw_user").putString("userID", "not-this")
                .putString("nickname", "小 明").putString("icon", "http://pic.example/a.png").putString("secret", "s&t").commit();
        cn.sharesdk.socialization.b.d event = new cn.sharesdk.socialization.b.d(service);
        event.a(2);
        event.a("topic-1");
        event.c("我的家族");
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText("分享的话");
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("id", "share-9");
        event.a(params, result);
        JSONObject map = new JSONObject(event.toString());
        assertEquals("SHARE", map.getString("type"));
        assertEquals("topic-1", map.getString("topicid"));
        assertEquals("我的家族", map.getString("title"));
        assertEquals(2, map.getInt("snsplat"));
        assertEquals("tw_user", map.getString("snsuid"));
        // Form encoding turns the space into + and & into %26. The fields are joined by | with
        // unused slots left empty.
        assertEquals("%E5%B0%8F+%E6%98%8E|http%3A%2F%2Fpic.example%2Fa.png|||||s%26t||||||||", map.getString("snsUserData"));
        assertEquals("share-9", map.getString("shareId"));
        assertEquals("分享的话", map.getString("content"));
        assertEquals(service.getAppKey(), map.getString("appkey"));

        event.a(99);
        // Platform 99 is expected to leave no snsplat key in the JSON.
        assertFalse(new JSONObject(event.toString()).has("snsplat"));
    }

    @Test
    public void databaseReplacesRowsAndAnswersMinusOneOrNullOnError() {
        cn.sharesdk.socialization.a.b db = cn.sharesdk.socialization.a.b.a(app);
        ContentValues values = new ContentValues();
        values.put("topicid", "topic-1");
        assertTrue(db.a("likes", values) > 0);
        assertTrue(db.a("likes", values) > 0);
        Cursor cursor = db.a("likes", null, "topicid = ?", new String[] {"topic-1"}, null);
        // Two inserts of the same topicid leave a single row, which shows rows are replaced.
        assertEquals(1, cursor.getCount());
        cursor.close();
        // -1 and null are the expected answers for a table that does not exist.
        assertEquals(-1, db.a("missing", values));
        assertNull(db.a("missing", null, null, null, null));
    }
}

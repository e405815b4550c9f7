/*
 * Drives the comment bar end to end. A stub HTTP server, started with command-line style options,
 * plays the comment backend, and a scripted Phone runs the app through text commands whose
 * returned screen text is searched for toasts and intents. serve must run before phone.start
 * because it sets the "comments.server" system property to the server's address. stop shuts the
 * server after each test. countOnServer asks the server directly what it recorded.
 */
package cn.sharesdk.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.socialization.database.SettingsStore;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import m.framework.http.HttpUtil;
import m.framework.http.NameValuePair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private final Phone phone = new Phone();
    private HttpServer server;
    private String url;

    private void serve(String... args) throws IOException {
        // Port 0 asks for any free port, and the real one is read back from the bound address
        // below.
        ArrayList<String> all = new ArrayList<String>(Arrays.asList("--port", "0"));
        all.addAll(Arrays.asList(args));
        server = StubServer.start(all.toArray(new String[0]));
        url = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("comments.server", url);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Taps, then gives the server's answer time to come back. */
    private String tap(String name) {
        // Both outputs are joined so that a toast appearing right after the tap or during the wait
        // is seen by the checks.
        return phone.command("tap " + name) + phone.command("wait 1");
    }

    private String send(String text) {
        phone.command("type 写评论 " + text);
        return tap("发送");
    }

    private String countOnServer() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("topicid", "myfamily"));
        // Posts straight to the server, outside the app, so the counts show only what actually
        // arrived.
        return HttpUtil.post(url + "/countInteract", params, null);
    }

    @Test
    public void commentLikeAndShareFromTheBar() throws IOException {
        serve();
        phone.start();
        assertTrue(send("这个应用真好用").contains("toast 评论成功"));
        assertTrue(tap("赞").contains("toast 点赞成功"));
        // A second like on the same topic is refused by a toast.
        assertTrue(tap("赞").contains("toast 你已经赞过了"));
        // One comment and one like and no shares, because the share actions below only open a
        // chooser.
        assertEquals("{\"status\":200,\"res\":{\"comments\":1,\"likes\":1,\"shares\":0}}", countOnServer());
        // The menu item and the bar's share button must both build the same chooser intent.
        for (String screen : new String[] {phone.command("menu share_app"), phone.command("tap 分享")}) {
            assertTrue(screen, screen.contains("intent android.intent.action.CHOOSER android.intent.extra.INTENT=[android.intent.action.SEND type=text/plain"));
            assertTrue(screen, screen.contains("android.intent.extra.SUBJECT=分享我的家族"));
            assertTrue(screen, screen.contains("android.intent.extra.TEXT=超好用的家族称呼：我的家族.\nhttp://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid="));
            assertTrue(screen, screen.contains("&actionFlag=0&params=pname=com.jd.main&versioncode=1"));
        }
    }

    @Test
    public void filtersAndTheIntervalRefuseBeforeSending() throws IOException {
        // The 60000 ms comment interval stops a second comment, and the rule makes a word
        // forbidden.
        serve("--cmtinterval", "60000", "--rule", "广告=4");
        phone.start();
        assertTrue(send(" ").contains("toast 评论内容为空或不合要求"));
        // 141 characters is rejected with the same message as blank text.
        char[] longText = new char[141];
        Arrays.fill(longText, '好');
        assertTrue(send(new String(longText)).contains("toast 评论内容为空或不合要求"));
        assertTrue(send("来看广告").contains("toast 评论含有不允许的内容"));
        assertTrue(send("第一条").contains("toast 评论成功"));
        // Sent well inside the 60000 ms interval, so it is refused before sending.
        assertTrue(send("第二条").contains("toast 评论太频繁，请稍后再试"));
        // Only one comment is counted, because every refused comment stayed on the device.
        assertTrue(countOnServer(), countOnServer().contains("\"comments\":1,"));
    }

    @Test
    public void configurationIsTakenAtStartAndRefreshedOnlyAfterUpconftime() throws IOException {
        serve("--cmtinterval", "1000", "--langs", "zh,en");
        phone.start();
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1000, settings.getInt("cmtinterval"));
        assertEquals(url, settings.getString("serverUrl"));
        // The stub server and the device share one clock, so the stored offset is close to zero.
        assertTrue(Math.abs(settings.getLong("timeDeff")) < 5000);
        assertEquals("[\"zh\",\"en\"]", Socialization.current.config.loadLangData().toString());
        server.stop(0);
        // The old port is passed after serve's own "--port 0", so the new server is expected at
        // the same URL, now with a 5000 ms interval.
        serve("--port", String.valueOf(url.replaceAll(".*:", "")), "--cmtinterval", "5000");
        ShareSDK.registerService(Socialization.class);
        phone.command("wait 1");
        // Registering again before upconftime keeps the cached interval of 1000.
        assertEquals(1000, settings.getInt("cmtinterval"));
        // Moving upconftime into the past makes the next registration fetch the new configuration.
        settings.putLong("upconftime", System.currentTimeMillis() - 1);
        ShareSDK.registerService(Socialization.class);
        phone.command("wait 1");
        assertEquals(5000, settings.getInt("cmtinterval"));
    }
}

/*
 * Starts local HTTP and HTTPS servers on the loopback address with a port picked by the system.
 * Their handler answers with the status named by the path and echoes the method, content type,
 * length, user agent and body. Each HttpUtil call's request, and its handling of the status, can
 * then be read from its result or from its exception message. Before any TLS is used, a key store
 * for localhost is generated with keytool and set as the JVM trust store. A second store made
 * later is unknown to that trust store. Every server started is recorded and stopped after each
 * test.
 */
package m.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.sharesdk.socialization.component.MapCallback;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
// The JDK's TLS, whose trust store the test can set; Conscrypt's trusts no certificate here.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpUtilTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private final ArrayList<HttpServer> servers = new ArrayList<HttpServer>();

    /** The platform's trust store holds the certificate of server.p12, set before any TLS is used. */
    @BeforeClass
    public static void trustStore() throws Exception {
        // serveTls later loads this same server.p12, so that server presents the certificate the
        // JVM trusts.
        System.setProperty("javax.net.ssl.trustStore", keys("server.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    }

    /** A new key store holding one certificate for localhost. */
    private static File keys(String name) throws Exception {
        File keys = new File(folder.getRoot(), name);
        // Uses keytool from the running JDK. The SAN entry makes the certificate valid only for
        // the name localhost, and the store and key password match the one used to load it.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A failing keytool fails the test at once rather than leaving an empty store.
        assertEquals(0, keytool.waitFor());
        return keys;
    }

    /** Answers with the status that the path names, and a body telling what it was sent. */
    private String serve(HttpServer server) {
        servers.add(server);
        server.createContext("/", exchange -> {
            // The request body is read before answering so it can be echoed. A path that is not a
            // number, such as "/x", makes parseInt throw inside the handler.
            byte[] sent = exchange.getRequestBody().readAllBytes();
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Length") + " " + exchange.getRequestHeaders().getFirst("User-Agent")
                    + "\n" + new String(sent, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return (server instanceof HttpsServer ? "https" : "http") + "://localhost:" + server.getAddress().getPort();
    }

    private String serveTls(File keys) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are needed to serve the certificate; null trust managers and
        // randomness take the defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        return serve(https);
    }

    @After
    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** Whether a TLS socket made by a new TrustAllSocketFactory is taken for this host. */
    private static boolean taken(String url, String host) throws Exception {
        int port = Integer.parseInt(url.replaceAll(".*:", ""));
        try (Socket plain = new Socket("localhost", port)) {
            // The TLS handshake runs over an already connected plain socket with the given host
            // name, so no name lookup happens. Only an SSLException counts as refused; any other
            // error propagates.
            new TrustAllSocketFactory(null).createSocket(plain, host, port, false).close();
            return true;
        } catch (SSLException refused) {
            return false;
        }
    }

    private static ArrayList<NameValuePair> list(String... pairs) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        // Arguments alternate name and value. An odd count reads past the end and throws.
        for (int i = 0; i < pairs.length; i += 2) {
            list.add(new NameValuePair(pairs[i], pairs[i + 1]));
        }
        return list;
    }

    /**
     * Returns the message of whatever the call throws. fail throws when nothing was thrown, so the
     * null return is never reached.
     */
    private static String failure(Runnable call) {
        try {
            call.run();
        } catch (Throwable t) {
            return t.getMessage();
        }
        fail("no exception");
        return null;
    }

    @Test
    public void postSendsTheEncodedFormAndTakesOnly200And201() throws Exception {
        String url = serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        // The expected encoding: a space becomes +, & becomes %26, é becomes its UTF-8 bytes
        // %C3%A9, and the null value for c gives "c=". Being all ASCII, the form's length is also
        // its Content-Length.
        String form = "a=1&b=x+y%26%C3%A9&c=";
        String expected = "POST application/x-www-form-urlencoded " + form.length() + " agent\n" + form;
        assertEquals(expected, HttpUtil.post(url + "/200", list("a", "1", "b", "x y&é", "c", null), list("User-Agent", "agent")));
        assertEquals(expected, HttpUtil.post(url + "/201", list("a", "1", "b", "x y&é", "c", null), list("User-Agent", "agent")));
        // A 202 answer is an error whose message is the response body, here with an empty form and
        // a length of 0.
        assertEquals("POST application/x-www-form-urlencoded 0 agent\n", failure(() -> HttpUtil.post(url + "/202", list(), list("User-Agent", "agent"))));
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // The handler variants put the body into the map under "response". Null headers are
        // accepted here.
        HttpUtil.postWithHandler(url + "/201", list("k", "v"), null, new MapCallback(map));
        assertTrue(map.get("response").toString().endsWith("\nk=v"));
        HttpUtil.getWithHandler(url + "/200", new MapCallback(map));
        assertTrue(map.get("response").toString().startsWith("GET "));
        // GET refuses 201, a status that post accepts, and again reports the body as the message.
        assertTrue(failure(() -> HttpUtil.getWithHandler(url + "/201", null)).startsWith("GET "));
    }

    @Test
    public void httpsChecksTheCertificateAndTheHostName() throws Exception {
        String trusted = serveTls(new File(folder.getRoot(), "server.p12"));
        assertTrue(HttpUtil.post(trusted + "/200", list(), null).startsWith("POST "));
        // The same server reached under another name must fail somehow; only a message is
        // required.
        assertTrue(failure(() -> HttpUtil.post(trusted.replace("localhost", "update.example") + "/200", list(), null)) != null);
        // At the socket level the certificate passes for localhost and is refused for any other
        // host name.
        assertTrue(taken(trusted, "localhost"));
        assertFalse(taken(trusted, "update.example"));
        // A freshly generated certificate is not in the trust store, so both HttpUtil and the
        // socket factory refuse it.
        String unknown = serveTls(keys("other.p12"));
        assertTrue(failure(() -> HttpUtil.post(unknown + "/200", list(), null)) != null);
        assertFalse(taken(unknown, "localhost"));
    }
}

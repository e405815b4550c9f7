// Stand-in for ShareSDK's m.framework: URL encoding in a given charset.
package m.framework.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class a {
    public static String b(String text, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, charset);
    }
}

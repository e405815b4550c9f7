/*
 * Sends blocking HTTP requests with the Apache client and returns or streams the response body.
 * Both POST methods build their request with buildPost, which URL-encodes the parameters into a
 * FormBody entity. They then set headers and zero timeouts, pick a client by URL prefix, and
 * accept 200 or 201, while the GET method accepts only 200. Any other status turns the body text
 * into a thrown Throwable, and all exceptions leave through rethrow unchecked.
 */
package m.framework.http;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具
 */
public final class HttpUtil
{
    /**
     * POST网络请求
     * @param url 网络地址
     * @param params 请求参数
     * @param headers 请求头
     */
    public static String post(String url, ArrayList<NameValuePair> params, 
            ArrayList<NameValuePair> headers) 
    {
        try 
        {
            HttpPost post = buildPost(url, params);
            if (headers != null) 
            {
                // 设置头部
                NameValuePair[] arr = new NameValuePair[headers.size()];
                headers.toArray(arr);
                for (NameValuePair p : arr) 
                {
                    String k = p.name;
                    String v = (String) p.value;
                    post.setHeader(k, v);
                }
            }
            
            // 设置请求参数，超时无限等待
            HttpParams httpParams = new BasicHttpParams();
            // With zero for both limits, a stalled server keeps the calling thread blocked with no
            // end.
            HttpConnectionParams.setConnectionTimeout(httpParams, 0);
            HttpConnectionParams.setSoTimeout(httpParams, 0);
            post.setParams(httpParams);
            
            // 创建客户端
            HttpClient client;
            if (url.startsWith("https://")) 
            {
                client = createSslClient();
            }
            else 
            {
                client = new DefaultHttpClient();
            }
            
            // 发起请求
            HttpResponse resp = client.execute(post);
            int code = resp.getStatusLine().getStatusCode();
            // Any other code, including 204 or another 2xx, goes to the failure branch.
            if (code == 200 || code == 201) 
            {
                // 解析回执
                String charset = "utf-8";
                HttpEntity entity = resp.getEntity();
                // The body is read fully before shutdown, because shutting down the connection
                // manager closes the connection the entity reads from.
                String text = EntityUtils.toString(entity, charset);
                client.getConnectionManager().shutdown();
                return text;
            }
            else 
            {
                // 请求失败，以响应内容抛出异常
                String charset = "utf-8";
                HttpEntity entity = resp.getEntity();
                String text = EntityUtils.toString(entity, charset);
                client.getConnectionManager().shutdown();
                // The error body becomes the Throwable's message, so an empty error body gives an
                // empty message; the catch below passes this Throwable on as is.
                throw new Throwable(text);
            }
        }
        catch (Throwable t) 
        {
            // Catching Throwable covers both the status error above and checked I/O exceptions
            // from execute or the body read.
            throw HttpUtil.<RuntimeException>rethrow(t);
        }
    }
    
    
    /**
     * Joins pairs as name=value with '&', each part URL-encoded as UTF-8: name "a b" with value
     * "x&y" gives a+b=x%26y. A null value gives "name=", an empty list gives "", and a null name
     * fails in URLEncoder and is rethrown.
     */
    private static String encodeParams(ArrayList<NameValuePair> params) 
    {
        try 
        {
            StringBuilder builder = new StringBuilder();
            NameValuePair[] arr = new NameValuePair[params.size()];
            params.toArray(arr);
            for (NameValuePair p : arr) 
            {
                String k = p.name;
                String v = (String) p.value;
                
                String charset = "utf-8";
                k = URLEncoder.encode(k, charset);
                v = v != null ? URLEncoder.encode(v, charset) : "";
                // Every pair adds at least "=", so after the first pair the builder is never empty
                // and the separator goes only between pairs.
                if (builder.length() > 0) 
                {
                    builder.append('&');
                }
                builder.append(k);
                builder.append('=');
                builder.append(v);
            }
            
            String p = builder.toString();
            return p;
        }
        catch (Throwable t) 
        {
            throw HttpUtil.<RuntimeException>rethrow(t);
        }
    }
    
    
    /**
     * Builds a client whose thread-safe connection manager registers plain http on port 80 and
     * https on port 443 with the platform's default SSL socket factory, with HTTP/1.1 and a UTF-8
     * content charset set in the client params.
     */
    private static HttpClient createSslClient() throws Throwable 
    {
        // 使用系统默认的证书校验与主机名校验
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        
        SchemeRegistry registry = new SchemeRegistry();
        Scheme httpsScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        registry.register(httpsScheme);
        
        httpsScheme = new Scheme("https", sf, 443);
        registry.register(httpsScheme);
        
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(ccm, params);
    }
    
    
    /**
     * With null params the POST has no entity at all, while an empty list still sends a
     * zero-length form body; otherwise the form-urlencoded content type is set and FormBody's
     * UTF-8 byte count becomes the declared length.
     */
    private static HttpPost buildPost(String url, ArrayList<NameValuePair> params) 
    {
        HttpPost post = new HttpPost(url);
        if (params != null) 
        {
            String paramsText = encodeParams(params);
            String mime = "application/x-www-form-urlencoded";
            FormBody body = new FormBody();
            body.append(paramsText);
            InputStreamEntity entity = body.toEntity();
            entity.setContentType(mime);
            post.setEntity(entity);
        }
        
        return post;
    }
    
    
    /**
     * 使用回执来处理POST请求结果
     */
    public static void postWithHandler(String url, ArrayList<NameValuePair> params, 
            ArrayList<NameValuePair> headers, ResponseHandler handler) 
    {
        // Sets up the request as post does, but on 200 or 201 it passes the raw content stream to
        // the handler. The handler must read everything it needs before returning, because the
        // stream is closed and the connection manager shut down right after. A null handler
        // discards the body.
        try 
        {
            HttpPost post = buildPost(url, params);
            if (headers != null) 
            {
                // 设置头部
                NameValuePair[] arr = new NameValuePair[headers.size()];
                headers.toArray(arr);
                for (NameValuePair p : arr) 
                {
                    String k = p.name;
                    String v = (String) p.value;
                    post.setHeader(k, v);
                }
            }
            
            // 设置请求参数，超时无限等待
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 0);
            HttpConnectionParams.setSoTimeout(httpParams, 0);
            post.setParams(httpParams);
            
            // 创建客户端
            HttpClient client;
            if (url.startsWith("https://")) 
            {
                client = createSslClient();
            }
            else 
            {
                client = new DefaultHttpClient();
            }
            
            // 发起请求
            HttpResponse resp = client.execute(post);
            int code = resp.getStatusLine().getStatusCode();
            if (code == 200 || code == 201) 
            {
                InputStream is = resp.getEntity().getContent();
                if (handler != null) 
                {
                    // If the handler throws, the close and shutdown below are not reached, and its
                    // exception goes to the caller unchecked.
                    handler.onResponse(is);
                }
                is.close();
                client.getConnectionManager().shutdown();
            }
            else 
            {
                // 请求失败，以响应内容抛出异常
                String charset = "utf-8";
                HttpEntity entity = resp.getEntity();
                String text = EntityUtils.toString(entity, charset);
                client.getConnectionManager().shutdown();
                throw new Throwable(text);
            }
        }
        catch (Throwable t) 
        {
            throw HttpUtil.<RuntimeException>rethrow(t);
        }
    }
    
    
    /**
     * 使用回执来处理GET请求结果
     */
    public static void getWithHandler(String url, ResponseHandler handler) 
    {
        // Sends a GET with no headers, parameters or timeout settings of its own; only 200 counts
        // as success, so 201 or 204 end in the thrown-body path.
        try 
        {
            HttpGet get = new HttpGet(url);
            
            // 创建客户端
            HttpClient client;
            if (url.startsWith("https://")) 
            {
                client = createSslClient();
            }
            else 
            {
                client = new DefaultHttpClient();
            }
            
            // 发起请求
            HttpResponse resp = client.execute(get);
            int code = resp.getStatusLine().getStatusCode();
            if (code == 200) 
            {
                InputStream is = resp.getEntity().getContent();
                if (handler != null) 
                {
                    handler.onResponse(is);
                }
                is.close();
                client.getConnectionManager().shutdown();
            }
            else 
            {
                // 请求失败，以响应内容抛出异常
                String charset = "utf-8";
                HttpEntity entity = resp.getEntity();
                String text = EntityUtils.toString(entity, charset);
                client.getConnectionManager().shutdown();
                throw new Throwable(text);
            }
        }
        catch (Throwable t) 
        {
            throw HttpUtil.<RuntimeException>rethrow(t);
        }
    }
    
    
    /** 不声明地重新抛出任意异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T 
    {
        // The cast is erased at runtime, so checked exceptions leave unwrapped; the
        // RuntimeException return type only lets callers write throw.
        throw (T) t;
    }
    
}

package m.framework.http;

import java.io.InputStream;

/**
 * 服务端响应回执，用于处理网络请求的返回数据
 */
public interface ResponseHandler
{
    /**
     * @param in 服务端响应输入流
     */
    void onResponse(InputStream in);
    
}

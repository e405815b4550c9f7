/*
 * Collects form text through chained append calls and serves it as a request body. openStream and
 * getLength each re-encode the current text as UTF-8, so the stream and the declared length match
 * only if nothing is appended between the two calls. Encoding failures are rethrown unchecked.
 */
package m.framework.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 表单请求体
 */
public final class FormBody extends StreamBody
{
    private StringBuilder builder;
    
    
    /** 构造方法 */
    public FormBody()
    {
        this.builder  = new StringBuilder();
    }
    
    
    @Override
    protected final InputStream openStream()
    {
        try
        {
            String charset = "utf-8";
            byte[] data = builder.toString().getBytes(charset);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            return bais;
        }
        catch (Throwable t) 
        {
            throw FormBody.<RuntimeException>rethrow(t);
        }
    }
    
    
    /** 往Body中添加无素 */
    public final FormBody append(String param)
    {
        builder.append(param);
        return this;
    }
    

    @Override
    protected final long getLength()
    {
        try 
        {
            String charset = "utf-8";
            // Counts UTF-8 bytes, not characters: "a=é" is three characters but four bytes, and
            // the byte count is what the entity declares.
            int len = builder.toString().getBytes(charset).length;
            return len;
        }
        catch (Throwable t) 
        {
            throw FormBody.<RuntimeException>rethrow(t);
        }
    }
    
    
    /** 转字符串 */
    @Override
    public final String toString()
    {
        return builder.toString();
    }
    
    
    /** 不声明地重新抛出任意异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T 
    {
        // The cast is erased at runtime, so the original throwable leaves unwrapped; the
        // RuntimeException return type only lets callers write throw so the compiler sees the path
        // end.
        throw (T) t;
    }
    
}

/*
 * Subclasses supply a stream and its byte length, and toEntity pairs them into an
 * InputStreamEntity. The stream is opened before the length is read, and the length must equal the
 * stream's bytes because it becomes the declared content length.
 */
package m.framework.http;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * 使用流作为请求体
 */
public abstract class StreamBody
{
    /** 打开流，在toEntity方法中调用 */
    protected abstract InputStream openStream();
    
    
    /** 获取流长度，需要预先知道流长度，在toEntity方法中调用 */
    protected abstract long getLength();
    
    
    /** 将此请求体转换成可被实际发送的实体 */
    public final InputStreamEntity toEntity()
    {
        InputStream is = openStream();
        long len = getLength();
        InputStreamEntity entity = new InputStreamEntity(is, len);
        return entity;
    }
    
}

/*
 * Fixed name and value holder used for request parameters and headers. The value is typed Object,
 * but HttpUtil casts it to String wherever it reads one.
 */
package m.framework.http;

/**
 * 请求参数
 */
public final class NameValuePair
{
    /** 参数名 */
    public final String name;
    
    /** 参数值 */
    public final Object value;
    
    
    /** 构造方法 */
    public NameValuePair(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }
    
    
    /** 转字符串 */
    @Override
    public final String toString()
    {
        // Null parts print as "null": name "id" with no value gives "id = null".
        String text = name + " = " + value;
        return text;
    }
    
}

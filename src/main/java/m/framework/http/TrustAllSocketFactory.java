/*
 * Apache SSL socket factory whose two createSocket overrides build sockets from its own TLS
 * context. That context takes its certificate decisions from a TrustAllManager, which defers to
 * the platform defaults. The truststore passed to the constructor goes only to the superclass, and
 * host names on layered sockets are checked with the inherited verifier.
 */
package m.framework.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用系统默认证书校验的套接字工厂，用于和https服务器通讯
 */
public final class TrustAllSocketFactory extends SSLSocketFactory
{
    private SSLContext sslContext;
    
    
    /** 构造方法，生成socket工厂 */
    public TrustAllSocketFactory(KeyStore truststore) 
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException 
    {
        super(truststore);
        
        this.sslContext = SSLContext.getInstance("TLS");
        TrustManager tm = new TrustAllManager();
        // Null key managers and a null SecureRandom let the installed providers supply the
        // defaults for those parts.
        this.sslContext.init(null, new TrustManager[] {tm}, null);
    }
    
    
    @Override
    public final Socket createSocket() throws IOException 
    {
        // Returns an unconnected socket from the TLS context; no host name check happens in this
        // method.
        return this.sslContext.getSocketFactory().createSocket();
    }
    
    
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException 
    {
        Socket s = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        if (s instanceof SSLSocket)
        {
            // The inherited verifier compares the host name with the peer certificate and throws
            // on a mismatch; a result that is not an SSLSocket is returned without this check.
            getHostnameVerifier().verify(host, (SSLSocket) s);
        }
        return s;
    }
    
}

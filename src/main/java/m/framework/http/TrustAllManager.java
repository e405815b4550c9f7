/*
 * Hands every certificate check to the first X509TrustManager that the default TrustManagerFactory
 * yields after init with a null key store, which selects the system's default certificate store.
 * Each instance loads that manager once. A CertificateException from a rejected chain is rethrown
 * unchecked, so the overriding methods need no throws clause.
 */
package m.framework.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认证书校验的策略管理器，用于https通讯
 */
final class TrustAllManager implements X509TrustManager
{
    /**
     * Loaded when each instance is constructed, so a platform without a usable X509 manager makes
     * construction fail with IllegalStateException.
     */
    private final X509TrustManager platform = loadPlatformManager();
    

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
    {
        try
        {
            platform.checkClientTrusted(chain, authType);
        }
        catch (CertificateException e)
        {
            // The CertificateException leaves unwrapped, so the rejection still ends the handshake
            // with the same exception type.
            throw TrustAllManager.<RuntimeException>rethrow(e);
        }
    }
    

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
    {
        try
        {
            platform.checkServerTrusted(chain, authType);
        }
        catch (CertificateException e)
        {
            throw TrustAllManager.<RuntimeException>rethrow(e);
        }
    }

    
    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return platform.getAcceptedIssuers();
    }
    
    
    /** 获取系统默认的证书策略管理器 */
    private static X509TrustManager loadPlatformManager()
    {
        try
        {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // The first X509 manager in the factory's list is used; if the list holds none,
            // loading ends in IllegalStateException.
            for (TrustManager tm : tmf.getTrustManagers())
            {
                if (tm instanceof X509TrustManager)
                {
                    return (X509TrustManager) tm;
                }
            }
            throw new IllegalStateException("No X509TrustManager available");
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    
    /** 不声明地重新抛出任意异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T 
    {
        throw (T) t;
    }

}

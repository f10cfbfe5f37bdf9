/*
 * Builds a TLS socket factory from a new SSLContext; the null managers and random source select
 * the platform defaults.
 */
package download.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS sockets downloads connect with: the platform's protocols and trusted certificates.
 */
public final class SslSocketFactories {
    private SslSocketFactories() {
    }

    public static SSLSocketFactory create() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context.getSocketFactory();
    }
}

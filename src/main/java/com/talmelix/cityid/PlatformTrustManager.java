/*
 * Checks client and server certificate chains by passing them to the first X509TrustManager of a
 * default TrustManagerFactory built over the platform trust store. It keeps no trust state of its
 * own.
 */
package com.talmelix.cityid;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks certificates against the platform's default trust store.
 */
public final class PlatformTrustManager implements X509TrustManager {
    // Make it a static read-only reference to avoid being created/destroyed
    private final static X509Certificate[] EMPTY_ISSUERS = new X509Certificate[0];

    /** Find the platform's default X509 trust manager */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default
            // store. The factory is built again on every check, so nothing is cached between
            // calls.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Setup failures surface as CertificateException, so a check that cannot load the
            // store rejects the chain rather than passing it.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    public final void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(cert, authType);
    }

    public final void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(cert, authType);
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return EMPTY_ISSUERS;
    }
}

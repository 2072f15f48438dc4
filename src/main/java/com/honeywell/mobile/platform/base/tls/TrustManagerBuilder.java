/*
 * Loads X.509 certificates from app assets into a new, empty key store. It returns the
 * default-algorithm X509 trust manager built on that store, so only those certificates are
 * trusted. create only stores the asset names and the key store type. All the work happens in
 * createTrustManager, which reads assets through LibApplication's context and so needs the
 * application's onCreate to have run.
 */
package com.honeywell.mobile.platform.base.tls;

import com.honeywell.mobile.platform.base.LibApplication;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds a trust manager that trusts exactly the CA certificates of the given PEM assets.
 */
public class TrustManagerBuilder {

    private final String[] mAssetNames;
    private final String mKeyStoreType;

    private TrustManagerBuilder(String[] assetNames, String keyStoreType) {
        mAssetNames = assetNames;
        mKeyStoreType = keyStoreType;
    }

    public static TrustManagerBuilder create(String[] assetNames, String keyStoreType) {
        return new TrustManagerBuilder(assetNames, keyStoreType);
    }

    public X509TrustManager createTrustManager() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(mKeyStoreType);
        // Loading with null creates an empty store, and a KeyStore must be loaded before entries
        // can be set.
        keyStore.load(null, null);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        int index = 0;
        for (String name : mAssetNames) {
            // LibApplication.getContext is set in LibApplication.onCreate and is null before it.
            InputStream in = LibApplication.getContext().getAssets().open(name);
            try {
                // One asset may hold several certificates, and each gets its own entry.
                for (Certificate cert : factory.generateCertificates(in)) {
                    // index runs across all assets. For example, assets with 2 and 1 certificates
                    // give ca0, ca1 and ca2, so no entry overwrites another.
                    keyStore.setCertificateEntry("ca" + index++, cert);
                }
            } finally {
                // The asset stream is closed even when parsing a certificate throws.
                in.close();
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // The first X509TrustManager the factory returns is used.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // This is reached only if the factory offers no X509 trust manager.
        throw new GeneralSecurityException("no X509TrustManager");
    }
}

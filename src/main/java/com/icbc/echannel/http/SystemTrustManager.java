/*
 * Trust manager that SystemTrustSocketFactory installs into its TLS context. The constructor asks
 * the platform's default TrustManagerFactory algorithm for its managers and keeps an X509 one. All
 * three interface methods forward to that manager unchanged, so certificate decisions match the
 * platform's own.
 */
package com.icbc.echannel.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check goes to the platform default X509 trust manager, so a certificate is accepted only
 * when the system trust store accepts it.
 */
final class SystemTrustManager implements X509TrustManager
{
  /**
   * Set once, to the factory that constructs this manager.
   */
  final SystemTrustSocketFactory factory;

  /**
   * 系统默认的证书校验
   */
  private final X509TrustManager systemTrustManager;

  SystemTrustManager(SystemTrustSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException
  {
    this.factory = factory;
    // The default algorithm name is platform-specific; getInstance throws NoSuchAlgorithmException
    // if no provider offers it.
    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory load the system default trust store.
    trustManagerFactory.init((KeyStore) null);
    X509TrustManager found = null;
    // The first X509TrustManager returned is used; any later ones are ignored.
    for (TrustManager trustManager : trustManagerFactory.getTrustManagers())
    {
      if (trustManager instanceof X509TrustManager)
      {
        found = (X509TrustManager) trustManager;
        break;
      }
    }
    // Without an X509 manager construction fails, and the KeyStoreException leaves the
    // SystemTrustSocketFactory constructor.
    if (found == null)
    {
      throw new KeyStoreException("No X509TrustManager available");
    }
    systemTrustManager = found;
  }

  @Override
  public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
  {
    // Client chains are judged by the same system manager, which throws CertificateException when
    // it rejects one.
    systemTrustManager.checkClientTrusted(certificates, authType);
  }

  @Override
  public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
  {
    // A rejected chain throws CertificateException, which aborts the handshake.
    systemTrustManager.checkServerTrusted(certificates, authType);
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers()
  {
    // The issuers come from the system trust store, not from the empty key store handed to the
    // socket factory.
    return systemTrustManager.getAcceptedIssuers();
  }
}

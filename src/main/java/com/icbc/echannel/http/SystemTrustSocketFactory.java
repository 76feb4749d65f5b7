/*
 * Apache HttpClient socket factory whose sockets come from a private TLS context built around
 * SystemTrustManager. HttpClientFactory registers it for https on port 443. Both createSocket
 * overloads draw from that context rather than from the superclass's.
 */
package com.icbc.echannel.http;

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

public final class SystemTrustSocketFactory extends SSLSocketFactory
{
  /**
   * Field initialisers run after super() returns, so sslContext already exists when the
   * constructor body calls init.
   */
  SSLContext sslContext = SSLContext.getInstance("TLS");

  /**
   * 初始化
   */
  public SystemTrustSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException,
      KeyStoreException, UnrecoverableKeyException
  {
    // keyStore reaches only the superclass; the context used by createSocket is initialised
    // without it.
    super(keyStore);
    SystemTrustManager systemTrustManager = new SystemTrustManager(this);
    // Null key managers and random source leave those to the provider's defaults. This init must
    // run before any createSocket call, which the constructor guarantees.
    sslContext.init(null, new TrustManager[]
    { systemTrustManager }, null);
  }

  @Override
  public final Socket createSocket() throws IOException
  {
    // Returns an unconnected socket; connecting it is left to the caller.
    return sslContext.getSocketFactory().createSocket();
  }

  /**
   * Layers TLS over an existing socket; autoClose decides whether closing the TLS socket also
   * closes the inner one. The certificate must name the host, as on a direct connection.
   */
  @Override
  public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException
  {
    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    // verify throws on a name mismatch, so no socket is returned for the wrong host.
    getHostnameVerifier().verify(host, sslSocket);
    return sslSocket;
  }
}

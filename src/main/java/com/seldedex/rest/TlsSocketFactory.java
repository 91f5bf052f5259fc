/*
 * Apache SSLSocketFactory subclass whose sockets all come from its own TLS SSLContext, which
 * trusts certificates anchored in the given truststore and supplies no client key.
 */
package com.seldedex.rest;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that creates its sockets from its own TLS context.
 */
class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Field initializers run after super(truststore) returns, so this context exists before the
     * constructor body initializes it; a NoSuchAlgorithmException here surfaces from the
     * constructor.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                                                                                                        KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Layered variant that wraps an already connected socket; autoClose decides whether closing
     * the TLS socket also closes the wrapped one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

}

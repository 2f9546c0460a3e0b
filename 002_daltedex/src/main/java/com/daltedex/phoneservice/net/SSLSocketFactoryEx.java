package com.daltedex.phoneservice.net;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The Apache client's TLS socket factory that accepts any server certificate (utils/HttpChannel2).
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {
    private final SSLContext sslContext;

    public SSLSocketFactoryEx(KeyStore truststore) throws GeneralSecurityException {
        super(truststore);
        sslContext = HttpChannel.trustAllContext();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}

/*
 * Wraps the socket factory of a TLS SSLContext and turns on TLSv1.1 and TLSv1.2 on each socket it
 * makes, when that socket supports them but has them off. Each createSocket overload passes its
 * arguments unchanged to the delegate and runs the new socket through enableTls before returning
 * it. Cipher suite lists come straight from the delegate.
 */
package com.syledor.tapatalkpro.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Makes TLS sockets with TLS 1.1 and 1.2 switched on where the device supports them but leaves
 * them off by default (Android 4.1 to 4.4), so forums that refuse TLS 1.0 can still be reached.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor; every socket and cipher list this factory hands out comes from
     * it.
     */
    private final SSLSocketFactory delegate;

    public TlsSocketFactory() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom leaves
        // the choice of source to the provider; certificate checks go to CertificateTrustManager.
        context.init(null, new TrustManager[]{new CertificateTrustManager()}, null);
        delegate = context.getSocketFactory();
    }

    /**
     * Adds only protocols that are both supported and not yet enabled, keeping the current ones
     * and their order, so setEnabledProtocols is never given a protocol the socket rejects.
     * Example: enabled [TLSv1], supported [TLSv1, TLSv1.1, TLSv1.2] gives [TLSv1, TLSv1.1,
     * TLSv1.2]. A socket that is not an SSLSocket comes back untouched.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : new String[]{"TLSv1.1", "TLSv1.2"}) {
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
     * also closes that underlying socket.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}

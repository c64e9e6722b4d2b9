/*
 * Wraps another SSLSocketFactory so that the sockets it returns are limited to a chosen list of
 * TLS versions. The constructor turns the TLS list into protocol id strings once, dropping TLS 1.3
 * below Android Q. Each createSocket overload delegates and then passes the socket to
 * applyProtocols, which sets the enabled protocols only if the socket supports at least one of
 * them. Cipher-suite queries go straight to the delegate.
 */
package keystore;

import android.os.Build;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.acra.security.TLS;

/**
 * A delegating SSLSocketFactory which connects to servers using only the TLS versions in the supplied list, if supported
 * by client and server.
 */
public final class TlsProtocolSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;
    /**
     * Holds protocol id strings from TLS.getId, not TLS values.
     */
    private final List protocols;

    public TlsProtocolSocketFactory(SSLSocketFactory delegate, List protocols) {
        this.delegate = delegate;
        // Works on a copy, so removing TLS 1.3 leaves the caller's list unchanged.
        List list = CollectionsKt.toMutableList((Collection) protocols);
        // Below API 29, TLS 1.3 is removed; for example, [V1_3, V1_2] on API 28 keeps only V1_2's
        // id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            list.remove(TLS.V1_3);
        }

        // The initial capacity is the list size.
        List ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            TLS tls = (TLS) iterator.next();
            ids.add(tls.getId());
        }
        this.protocols = ids;
    }


    /**
     * True as soon as one of the socket's supported protocol names is in the list, and false for
     * an empty list.
     */
    private final boolean supportsProtocol(SSLSocket sslSocket) {
        String[] supportedProtocols = sslSocket.getSupportedProtocols();
        boolean any = false;
        int index = 0;

        for (int length = supportedProtocols.length; index < length; ++index) {
            String protocol = supportedProtocols[index];
            if (protocols.contains(protocol)) {
                any = true;
                break;
            }
        }

        return any;
    }


    /**
     * Non-SSL sockets, and sockets that support none of the listed protocols, are returned with
     * their own defaults. Otherwise the whole list is set, and the socket rejects any listed name
     * it does not support.
     */
    private final Socket applyProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            if (supportsProtocol(sslSocket)) {
                sslSocket.setEnabledProtocols((String[]) ((Collection) protocols).toArray(new String[0]));
            }
        }

        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layered form: the delegate wraps an already connected socket, and autoClose is passed
        // through unchanged.
        Socket created = delegate.createSocket(socket, host, port, autoClose);
        return applyProtocols(created);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket created = delegate.createSocket(host, port);
        return applyProtocols(created);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket created = delegate.createSocket(host, port, localHost, localPort);
        return applyProtocols(created);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket created = delegate.createSocket(host, port);
        return applyProtocols(created);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket created = delegate.createSocket(address, port, localAddress, localPort);
        return applyProtocols(created);
    }
}

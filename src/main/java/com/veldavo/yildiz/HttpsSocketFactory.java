/*
 * Opens TLS connections for the Apache HTTP client from the JVM's default SSLSocketFactory. A
 * fresh connection through connectSocket and a layer over an existing socket through
 * createSocket(Socket, ...) both end in verified, so a socket is returned only after a handshake
 * in which the host name was checked.
 */
package com.veldavo.yildiz;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory of the Apache "https" scheme: TLS on the platform's trusted certificates, with
 * the host name checked against the server's certificate.
 */
public class HttpsSocketFactory implements LayeredSocketFactory {

	private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		// A socket passed in must already be an SSLSocket, as createSocket() returns, or the cast
		// throws ClassCastException.
		SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			// Binds only when a local end is asked for; with an address but a negative port,
			// Math.max makes the port 0, which leaves the choice to the system.
			sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return verified(sslSocket);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return verified((SSLSocket) factory.createSocket(socket, host, port, autoClose));
	}

	public boolean isSecure(Socket sock) {
		return true;
	}

	private Socket verified(SSLSocket sslSocket) throws IOException {
		SSLParameters parameters = sslSocket.getSSLParameters();
		// This is set before startHandshake so that the server's certificate is checked against
		// the host during the handshake; a mismatch makes the handshake throw an IOException.
		parameters.setEndpointIdentificationAlgorithm("HTTPS");
		sslSocket.setSSLParameters(parameters);
		sslSocket.startHandshake();
		return sslSocket;
	}
}

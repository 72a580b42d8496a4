package stubs;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Starts the replacement servers of stubs/ on this machine: the quotes feed (TCP 5050) and the
 * HTTPS server (443). Run alone with its main, or call start() from the start and the tests.
 */
public class StubServers {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) return;
		QuotesServer.start();
		HttpsStub.start();
		started = true;
	}

	/** The data folder: -Dstubs.data, else stubs/data. */
	public static File data(String name) {
		return new File(System.getProperty("stubs.data", "stubs/data"), name);
	}

	/** The address the servers listen on: -Dstubs.bind, else 127.0.0.1. */
	public static InetAddress bindAddress() throws UnknownHostException {
		return InetAddress.getByName(System.getProperty("stubs.bind", "127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub servers running; Ctrl-C stops them");
		Thread.currentThread().join();
	}
}

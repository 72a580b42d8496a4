/*
 * Exercises the market feed client over real sockets: a local ServerSocket plays the feed,
 * DataService connects to it, and a Recorder listener turns each callback into an entry in the
 * calls queue, which next reads in order. connect must run before send or next, since it opens the
 * link and takes the service from the first setService call. Frames built by send and rec are FF
 * FE, a two-byte little-endian size, the records, two zero bytes, then FD. restore puts back the
 * static host list and AppActivity fields a test changed, because DataService reads them globally.
 */
package com.veldavo.yildiz.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldavo.yildiz.AppTestBase;
import com.veldavo.yildiz.DataService;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.FlagBits;
import com.veldavo.yildiz.PacketBuffer;
import com.veldavo.yildiz.activities.AppActivity;
import com.veldavo.yildiz.callback.ViewCallback;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.StubServers;

/** The feed's framing, request line and records, read by the app's own PacketBuffer and DataService. */
public class FeedTest extends AppTestBase {

	/**
	 * Saved at construction so restore can put the original static host list back.
	 */
	private final String[][] hosts = DataService.hosts;
	/**
	 * Filled from the service's callback thread; a blocking queue lets next wait for each entry in
	 * arrival order.
	 */
	private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
	private ServerSocket fake;
	private Socket link;
	private BufferedReader lines;
	private DataService service;

	@After
	public void restore() throws Exception {
		if (service != null) service.onDestroy();
		if (fake != null) fake.close();
		DataService.hosts = hosts;
		AppActivity.pendingError = null;
		AppActivity.statusText = "";
		AppActivity.languageIndex = 0;
	}

	@Test
	public void packetBufferCutsFrames() throws Exception {
		PacketBuffer b = new PacketBuffer();
		// A stray byte before FF FE is passed over; the size 3 counts the two payload bytes plus
		// the closing FD, and the next header stops after its first size byte.
		b.readFrom(new DataInputStream(new ByteArrayInputStream(bytes(0x13, 0xff, 0xfe, 3, 0, 0x41, 0x42, 0xfd, 0xff, 0xfe, 4))));
		assertArrayEquals(new int[] {0x41, 0x42}, b.parsePacket());
		assertNull("half a frame", b.parsePacket());
		// The rest of that size, 4, arrives in the next read, so the frame completes to 1, 2, 3
		// and nothing stays buffered.
		b.readFrom(new DataInputStream(new ByteArrayInputStream(bytes(0, 1, 2, 3, 0xfd))));
		assertArrayEquals(new int[] {1, 2, 3}, b.parsePacket());
		assertEquals(0, b.buffer.length);
		// A size of 3 puts FD right after two payload bytes; a 00 there makes the frame invalid.
		b.buffer = bytes(0xff, 0xfe, 3, 0, 0x41, 0x42, 0x00);
		assertNull("no FD where the size says", b.parsePacket());
	}

	@Test
	public void requestLineCarriesStateAndArguments() throws Exception {
		connect();
		service.enqueue(60, new String[] {"KEY"}, true);
		// With pendingError null the field reads 0 and the empty statusText leaves an empty field;
		// the two digits before the device id read 01.
		assertEquals("D60.0001;Tip-60;0;;0;01" + DefaultApplication.deviceId + ";KEY;0;", lines.readLine());
		AppActivity.pendingError = "7";
		AppActivity.statusText = "S";
		AppActivity.languageIndex = 1;
		service.enqueue(66, new String[] {"GARAN", "100", "5", "B"}, true);
		// The second request carries the changed error 7 and status S, and 02 before the device
		// id.
		assertEquals("D60.0001;Tip-66;7;S;0;02" + DefaultApplication.deviceId + ";GARAN;100;5;B;0;", lines.readLine());
	}

	@Test
	public void recordsReachTheListener() throws Exception {
		connect();
		service.enqueue(60, new String[] {"KEY"}, true);
		lines.readLine();
		// Two records in one frame: type 8 gives a count of 3 then names ending in a semicolon, a
		// name followed by a comma flagged 1; type 3 adds a leading number, 12, before its count.
		send(rec(8, bytes(3), "AB;CD,;EF;"), rec(3, "12;", bytes(2), "GH;IJ,;"));
		assertEquals("[[AB, 0], [CD, 1], [EF, 0]]", Arrays.deepToString((Object[]) next("rows")[1]));
		Object[] table = next("table");
		assertEquals(12, table[1]);
		assertEquals(2, table[2]);
		assertEquals("[[GH, 0], [IJ, 1]]", Arrays.deepToString((Object[]) table[3]));
		// One-letter names check that the row split needs no minimum name length.
		send(rec(8, bytes(2), "A;B,;"));
		assertEquals("a one-letter first name", "[[A, 0], [B, 1]]", Arrays.deepToString((Object[]) next("rows")[1]));

		// Type 1 arrives as a column header with snapshot true, type 2 as an update with snapshot
		// false.
		send(rec(1, bytes(0, 2, 7, 0, 0, 0, 0, 0, 0, 0), "SEMBOL;", bytes(1), "FiYAT;", bytes(0)),
				rec(2, bytes(3, 1, 0, 0, 0, 0, 0, 0, 0, 1), "8.42;", bytes(52)));
		Object[] header = next("columns"), update = next("columns");
		assertEquals("[0, 2, 7, 0, 0, 0] [SEMBOL, FiYAT] [0, 1] true",
				Arrays.toString((int[]) header[1]) + " " + Arrays.toString((String[]) header[2]) + " " + Arrays.toString((int[]) header[3]) + " " + header[4]);
		assertEquals("[3, 1, 0, 0, 0, 52] [8.42] [1] false",
				Arrays.toString((int[]) update[1]) + " " + Arrays.toString((String[]) update[2]) + " " + Arrays.toString((int[]) update[3]) + " " + update[4]);

		// Type 18 holds a little-endian count, 0x2c + 0x01 × 256 = 300. Each type 19 holds a row
		// count of 1 and two more bytes, which appear after its floats. Type 20's text reaches
		// showMessage trimmed.
		send(rec(18, bytes(0x2c, 0x01)), rec(19, "L", bytes(1, 9, 30), f32(8.5f, 1200)),
				rec(19, "B", bytes(1, 5, 20), f32(1, 2, 0.5f, 1.5f, 300)), rec(20, "  Duyuru  "));
		assertEquals(300, next("index")[1]);
		assertEquals("[[8.5, 1200.0, 9.0, 30.0]]", Arrays.deepToString((Object[]) next("floats")[1]));
		assertEquals("[[1.0, 2.0, 0.5, 1.5, 300.0, 5.0, 20.0]]", Arrays.deepToString((Object[]) next("floats")[1]));
		assertEquals("Duyuru", next("message")[1]);

		// Type 6 sends a new host list; its first entry uses localhost with the fake's port, which
		// the fake accepts because it listens on every address.
		String me = StubServers.bindAddress().getHostAddress();
		send(rec(6, bytes(2), "localhost:" + fake.getLocalPort() + ";" + me + ":5050;"));
		try (Socket again = fake.accept()) {
			assertEquals("[localhost, " + fake.getLocalPort() + "] [" + me + ", 5050]", Arrays.toString(DataService.hosts[0]) + " " + Arrays.toString(DataService.hosts[1]));
			// After the host switch the client reconnects and sends the newest request, Tip-60,
			// again.
			assertEquals("the newest request again", true, new BufferedReader(new InputStreamReader(again.getInputStream())).readLine().contains(";Tip-60;"));
		}
	}

	@Test
	public void flagWordKeepsEachBit() {
		// 1 << 25 sets bit 25 and 2 sets bit 1; 1024 is bit 10, so flag9 and flag2 should stay
		// false.
		FlagBits f = new FlagBits((1 << 25) | 1024 | 2);
		assertEquals("true false false true", f.flag25 + " " + f.flag9 + " " + f.flag2 + " " + f.flag1);
	}

	@Test
	public void parserRestartsAfterFailedReconnectsAndRotatesPastARefusingHost() throws Exception {
		// Opening and closing a server socket yields a local port with nothing listening, so
		// connections to it are refused.
		ServerSocket refusing = new ServerSocket(0, 1, StubServers.bindAddress());
		String[] dead = {StubServers.bindAddress().getHostAddress(), "" + refusing.getLocalPort()};
		refusing.close();
		fake = new ServerSocket(0);
		// A short accept timeout lets the loop below keep advancing the looper while it waits.
		fake.setSoTimeout(100);
		DataService.hosts = new String[][] {dead};
		DataService.setKeepAlive(true);
		DataService.attachListener(new Recorder(), 1);
		Robolectric.buildService(DataService.class).create();
		// a reconnect a second; the third failure ends the parser, which starts again
		for (int i = 0; i < 100 && DataService.running; i++) step();
		assertEquals(false, DataService.running);
		// A live host placed second checks that the restarted parser moves past the refusing first
		// entry.
		DataService.hosts = new String[][] {dead, {StubServers.bindAddress().getHostAddress(), "" + fake.getLocalPort()}};
		for (int i = 0; i < 100 && link == null; i++) {
			try {
				link = fake.accept();
			} catch (SocketTimeoutException e) {
				step();
			}
		}
		assertNotNull("the next host", link);
		// Kept so restore can destroy the service.
		service = DataService.instance;
	}

	private static void step() throws InterruptedException {
		// Advances the main looper's clock 1.1 s, past one reconnect delay, then sleeps so the
		// network thread can act on it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Thread.sleep(100);
	}

	/** Starts DataService as Android would, with its only host the fake feed, and waits for its link. */
	private void connect() throws Exception {
		fake = new ServerSocket(0); // every local address: the host list of type 6 names another
		// A long timeout, since the service connects from its own thread after create.
		fake.setSoTimeout(20000);
		DataService.hosts = new String[][] {{StubServers.bindAddress().getHostAddress(), "" + fake.getLocalPort()}};
		DataService.setKeepAlive(true);
		DataService.attachListener(new Recorder(), 1);
		Robolectric.buildService(DataService.class).create();
		link = fake.accept();
		link.setSoTimeout(20000);
		lines = new BufferedReader(new InputStreamReader(link.getInputStream(), "US-ASCII"));
		// The first callback must be setService, which carries the running service.
		service = (DataService) next("service")[1];
	}

	private Object[] next(String what) throws InterruptedException {
		// Waits up to 20 s; a null entry fails the assertion below with the expected kind named.
		Object[] call = calls.poll(20, TimeUnit.SECONDS);
		assertEquals(what, call == null ? null : call[0]);
		return call;
	}

	private void send(byte[]... records) throws Exception {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		for (byte[] r : records) p.write(r);
		p.write(bytes(0, 0));
		// The size counts the records, the two zero bytes and the closing FD: a lone rec(20, "
		// Duyuru  ") is 12 bytes, plus 2 makes 14, so the header carries 15.
		int size = p.size() + 1;
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(bytes(0xff, 0xfe, size & 0xff, size >> 8));
		p.writeTo(f);
		f.write(0xfd);
		link.getOutputStream().write(f.toByteArray());
	}

	/** A record of the given parts: byte arrays as they are, strings one byte a char. */
	private static byte[] rec(int type, Object... parts) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Object o : parts) b.write(o instanceof String ? ((String) o).getBytes("ISO-8859-1") : (byte[]) o);
		byte[] body = b.toByteArray();
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(type);
		// The length is a single byte, so each body must stay under 256 bytes.
		r.write(body.length);
		r.write(body);
		return r.toByteArray();
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}

	private static byte[] f32(float... v) {
		// Floats go out little-endian, four bytes each.
		ByteBuffer b = ByteBuffer.allocate(4 * v.length).order(ByteOrder.LITTLE_ENDIAN);
		for (float f : v) b.putFloat(f);
		return b.array();
	}

	/**
	 * Each callback becomes an array with its kind first, queued in arrival order.
	 */
	private class Recorder implements ViewCallback {
		public void setService(DataService s) { calls.add(new Object[] {"service", s}); }
		public void showMessage(String text) { calls.add(new Object[] {"message", text}); }
		public void showTable(int flags, int count, String[][] data) { calls.add(new Object[] {"table", flags, count, data}); }
		public void showColumns(int[] head, String[] names, int[] ids, boolean snapshot) { calls.add(new Object[] {"columns", head, names, ids, snapshot}); }
		public void showRows(String[][] data) { calls.add(new Object[] {"rows", data}); }
		public void showFloats(float[][] data) { calls.add(new Object[] {"floats", data}); }
		public void showIndex(int count) { calls.add(new Object[] {"index", count}); }
	}
}

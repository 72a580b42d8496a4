package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Replacement quotes feed (shared/servers.md section 1): plain TCP on port 5050, one thread per
 * client. Each request line is answered from stubs/data/quotes/, read afresh for every answer:
 * markets.txt (Tip-60, Tip-59), fields.txt (the table's columns and the detail list's rows),
 * symbols.txt (price history: past daily closes and today's ticks, from which fields and bars
 * are computed), events.txt (type 20 texts and type 6 host lists sent with an answer). Today's
 * ticks replay one a second, from the first again after the last, so while the client's newest
 * request is a table (59) or a detail list (58) it gets type 2 updates of the cells that changed.
 */
public class QuotesServer {

	static final int TICK_MS = 1000;
	/** Today's first tick is at 10:00, the next ones one minute apart. */
	static final int OPEN_MINUTE = 600;
	private static final long START = System.currentTimeMillis();
	private static ServerSocket server;

	static synchronized void start() throws Exception {
		if (server != null) return;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(StubServers.bindAddress(), 5050));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(new Client(s), "quotes client");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "quotes");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("quotes feed on " + StubServers.bindAddress().getHostAddress() + ":5050; Ctrl-C stops it");
		Thread.currentThread().join();
	}

	/** One connection: only its newest request line counts; between requests, updates or keep-alives. */
	static class Client implements Runnable {
		final Socket socket;
		int code = -1;
		String[] args;
		String[][] shown;

		Client(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try (Socket s = socket) {
				s.setSoTimeout(200);
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				StringBuilder pending = new StringBuilder();
				byte[] buf = new byte[4096];
				long next = 0;
				while (true) {
					try {
						int n = in.read(buf);
						if (n < 0) return;
						for (int i = 0; i < n; i++) pending.append((char) (buf[i] & 0xff));
					} catch (SocketTimeoutException e) {
						// nothing new: time for an update or a keep-alive
					}
					int end = pending.lastIndexOf("\n");
					String line = null;
					if (end >= 0) {
						String all = pending.substring(0, end).trim();
						pending.delete(0, end + 1);
						line = all.substring(all.lastIndexOf('\n') + 1).trim();
					}
					long now = System.currentTimeMillis();
					if (line != null && line.contains("Tip-")) {
						out.write(answer(line));
					} else if (now >= next) {
						out.write(update());
					} else {
						continue;
					}
					out.flush();
					next = now + TICK_MS;
				}
			} catch (IOException e) {
				// the client went away
			}
		}

		/** {prefix};Tip-{code};{E};{S};0;0{L}{deviceId}[;arg]*;0; */
		byte[] answer(String line) {
			Frame f = new Frame();
			try {
				String[] p = line.split(";", -1);
				int t = 0;
				while (!p[t].startsWith("Tip-")) t++;
				code = Integer.parseInt(p[t].substring(4));
				args = Arrays.copyOfRange(p, Math.min(t + 5, p.length - 2), p.length - 2);
				shown = null;
				if (code == 60) markets(f);
				else if (code == 59 || code == 58) {
					shown = table(code, args);
					for (int r = 0; r < shown.length; r++) f.row(1, r, shown[r], null, marker(code, args, r));
				} else if (code == 66) chart(f, args);
				events(f, code, args);
			} catch (Exception e) {
				System.err.println("quotes: cannot answer " + line + ": " + e);
			}
			return f.bytes();
		}

		/** Type 2 records of the cells changed since last sent; an empty frame otherwise. */
		byte[] update() {
			Frame f = new Frame();
			try {
				if (shown != null) {
					String[][] now = table(code, args);
					for (int r = 1; r < now.length && r < shown.length; r++) {
						List<Integer> ids = new ArrayList<>();
						for (int c = 0; c < now[r].length; c++) if (!now[r][c].equals(shown[r][c])) ids.add(c);
						if (!ids.isEmpty()) f.row(2, r, now[r], ids, marker(code, args, r));
					}
					shown = now;
				}
			} catch (Exception e) {
				System.err.println("quotes: cannot update: " + e);
			}
			return f.bytes();
		}
	}

	// ---- data

	static List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<>();
		for (String l : Files.readAllLines(StubServers.data("quotes/" + name).toPath(), StandardCharsets.UTF_8))
			if (!l.isBlank() && !l.startsWith("#")) out.add(l.trim());
		return out;
	}

	/** markets.txt in rank order; each {name, symbols, "hidden"?, group}, group "8" or "3;FLAGS". */
	static List<String[]> markets() throws IOException {
		List<String[]> out = new ArrayList<>();
		String group = "8";
		for (String l : lines("markets.txt")) {
			String[] p = l.split(";", -1);
			if (p[0].equals("3")) group = l;
			else out.add(new String[] {p[0], p[1], p.length > 2 ? p[2] : "", group});
		}
		return out;
	}

	static class Sym {
		String name;
		double step;
		double[] close, price;
		long[] dayVolume, volume;

		/** The tick of the replay now. */
		int now() {
			return (int) ((System.currentTimeMillis() - START) / TICK_MS % price.length);
		}
	}

	/** symbols.txt: name;price step;past days "close:volume ...";today's ticks "price:volume ...". */
	static Sym symbol(String name) throws IOException {
		for (String l : lines("symbols.txt")) {
			String[] p = l.split(";");
			if (!p[0].equals(name)) continue;
			Sym s = new Sym();
			s.name = name;
			s.step = Double.parseDouble(p[1]);
			String[] d = p[2].trim().isEmpty() ? new String[0] : p[2].trim().split("\\s+"), t = p[3].trim().split("\\s+");
			s.close = new double[d.length];
			s.dayVolume = new long[d.length];
			for (int i = 0; i < d.length; i++) {
				s.close[i] = Double.parseDouble(d[i].split(":")[0]);
				s.dayVolume[i] = Long.parseLong(d[i].split(":")[1]);
			}
			s.price = new double[t.length];
			s.volume = new long[t.length];
			for (int i = 0; i < t.length; i++) {
				s.price[i] = Double.parseDouble(t[i].split(":")[0]);
				s.volume[i] = Long.parseLong(t[i].split(":")[1]);
			}
			return s;
		}
		return null;
	}

	/** A field of fields.txt (symbol last change bid ask high low volume) at tick i. */
	static String field(Sym s, String kind, int i) {
		double last = s.price[i], high = last, low = last;
		long volume = 0;
		for (int k = 0; k <= i; k++) {
			high = Math.max(high, s.price[k]);
			low = Math.min(low, s.price[k]);
			volume += s.volume[k];
		}
		int decimals = Math.max(0, (int) Math.ceil(-Math.log10(s.step) - 1e-9));
		String f = "%." + decimals + "f";
		double ref = s.close.length > 0 ? s.close[s.close.length - 1] : s.price[0];
		switch (kind) {
		case "symbol": return s.name;
		case "last": return String.format(Locale.ROOT, f, last);
		case "change": return String.format(Locale.ROOT, "%.2f", (last - ref) / ref * 100);
		case "bid": return String.format(Locale.ROOT, f, last - s.step);
		case "ask": return String.format(Locale.ROOT, f, last + s.step);
		case "high": return String.format(Locale.ROOT, f, high);
		case "low": return String.format(Locale.ROOT, f, low);
		case "volume": return "" + volume;
		default: throw new IllegalArgumentException("unknown field " + kind);
		}
	}

	/**
	 * 59: header of the fields' titles, then a row per symbol of the market of that rank. 58: the
	 * detail header, then a row per field but the symbol: title, value now, value at today's open.
	 */
	static String[][] table(int code, String[] args) throws IOException {
		List<String[]> fields = new ArrayList<>();
		String[] detail = null;
		for (String l : lines("fields.txt")) {
			String[] p = l.split(";");
			if (p[0].equals("detail")) detail = Arrays.copyOfRange(p, 1, 4);
			else fields.add(p);
		}
		List<String[]> rows = new ArrayList<>();
		if (code == 59) {
			String[] titles = new String[fields.size()];
			for (int c = 0; c < titles.length; c++) titles[c] = fields.get(c)[0];
			rows.add(titles);
			List<String[]> markets = markets();
			int rank = Integer.parseInt(args[0]);
			if (rank < 1 || rank > markets.size()) return new String[0][];
			for (Sym s : listed(markets.get(rank - 1))) {
				String[] row = new String[fields.size()];
				int now = s.now();
				for (int c = 0; c < row.length; c++) row[c] = field(s, fields.get(c)[1], now);
				rows.add(row);
			}
		} else {
			Sym s = symbol(args[0]);
			if (s == null) return new String[0][];
			rows.add(detail);
			int now = s.now();
			for (String[] fl : fields)
				if (!fl[1].equals("symbol")) rows.add(new String[] {fl[0], field(s, fl[1], now), field(s, fl[1], 0)});
		}
		return rows.toArray(new String[0][]);
	}

	/** The symbols of a market's table: those of markets.txt that symbols.txt holds. */
	static List<Sym> listed(String[] market) throws IOException {
		List<Sym> out = new ArrayList<>();
		for (String name : market[1].split(",")) {
			Sym s = symbol(name);
			if (s != null) out.add(s);
		}
		return out;
	}

	/**
	 * The marker of a data row from the last move of its symbol's price: in the table (MTXTable)
	 * 52 up (buy icon, up colour), 49 down (sell icon, down colour); in the detail list (Details)
	 * 50 up, 51 down; 0 unchanged.
	 */
	static int marker(int code, String[] args, int row) throws IOException {
		if (row == 0) return 0;
		Sym s = code == 58 ? symbol(args[0]) : listed(markets().get(Integer.parseInt(args[0]) - 1)).get(row - 1);
		if (s == null) return 0;
		int i = s.now();
		double before = i > 0 ? s.price[i - 1] : s.close.length > 0 ? s.close[s.close.length - 1] : s.price[i];
		int move = Double.compare(s.price[i], before);
		return move == 0 ? 0 : code == 58 ? (move > 0 ? 50 : 51) : (move > 0 ? 52 : 49);
	}

	// ---- answers

	/** Type 8 with the first group of markets, then type 3 with the rest after its flags word. */
	static void markets(Frame f) throws IOException {
		Body eight = new Body(), three = new Body();
		int n8 = 0, n3 = 0;
		String flags = null;
		for (String[] m : markets()) {
			String entry = m[0] + (m[2].equals("hidden") ? ",;" : ";");
			if (m[3].equals("8")) {
				eight.text(entry);
				n8++;
			} else {
				three.text(entry);
				n3++;
				flags = m[3].substring(2);
			}
		}
		f.rec(8, new Body().u8(n8).bytes(eight.toByteArray()).toByteArray());
		if (n3 > 0) f.rec(3, new Body().text(flags + ";").u8(n3).bytes(three.toByteArray()).toByteArray());
	}

	/**
	 * Bars {open, high, low, close, volume, b1, b2} of a period: G one a day (past days, then
	 * today so far; b1 month, b2 day), 1, 5 and 6 (60) minutes over today's ticks so far (b1
	 * hour, b2 minute).
	 */
	static List<double[]> bars(Sym s, String period) {
		List<double[]> out = new ArrayList<>();
		int now = s.now();
		LocalDate today = LocalDate.now();
		if (period.equals("G")) {
			for (int d = 0; d < s.close.length; d++) {
				double open = d > 0 ? s.close[d - 1] : s.close[d];
				LocalDate day = today.minusDays(s.close.length - d);
				out.add(new double[] {open, Math.max(open, s.close[d]), Math.min(open, s.close[d]), s.close[d], s.dayVolume[d], day.getMonthValue(), day.getDayOfMonth()});
			}
			out.add(bar(s, 0, now, today.getMonthValue(), today.getDayOfMonth()));
		} else {
			int minutes = period.equals("6") ? 60 : Integer.parseInt(period);
			for (int k = 0; k <= now; k += minutes) {
				int m = OPEN_MINUTE + k;
				out.add(bar(s, k, Math.min(k + minutes - 1, now), m / 60, m % 60));
			}
		}
		return out;
	}

	static double[] bar(Sym s, int from, int to, int b1, int b2) {
		double[] b = {s.price[from], s.price[from], s.price[from], s.price[to], 0, b1, b2};
		for (int k = from; k <= to; k++) {
			b[1] = Math.max(b[1], s.price[k]);
			b[2] = Math.min(b[2], s.price[k]);
			b[4] += s.volume[k];
		}
		return b;
	}

	/** 66 symbol;bar count;period;kind: type 18 with the count, then type 19 records of its rows. */
	static void chart(Frame f, String[] a) throws IOException {
		Sym s = symbol(a[0]);
		List<double[]> bars = s == null ? new ArrayList<>() : bars(s, a[2]);
		int count = Math.min(bars.size(), Math.max(0, Integer.parseInt(a[1].trim())));
		bars = bars.subList(bars.size() - count, bars.size());
		char kind = a[3].charAt(0);
		// B rows go low, open, high, close, volume: the columns ChartSeries.buildSeries reads.
		int[] cols = kind == 'B' ? new int[] {2, 0, 1, 3, 4} : kind == 'L' ? new int[] {3, 4} : new int[] {3};
		int perRecord = 253 / (2 + 4 * cols.length);
		f.rec(18, new Body().u8(count & 0xff).u8(count >> 8).toByteArray());
		for (int from = 0; from < count; from += perRecord) {
			List<double[]> part = bars.subList(from, Math.min(count, from + perRecord));
			Body b = new Body().u8(kind).u8(part.size());
			for (double[] bar : part) {
				b.u8((int) bar[5]).u8((int) bar[6]);
				for (int c : cols) b.f32((float) bar[c]);
			}
			f.rec(19, b.toByteArray());
		}
	}

	/** events.txt: code;first argument (empty: any);record type;body (20: a text; 6: host:port;...). */
	static void events(Frame f, int code, String[] args) throws IOException {
		for (String l : lines("events.txt")) {
			String[] p = l.split(";", 4);
			if (Integer.parseInt(p[0]) != code || !(p[1].isEmpty() || args.length > 0 && args[0].equals(p[1]))) continue;
			int type = Integer.parseInt(p[2]);
			if (type == 6) {
				String[] hosts = p[3].split(";");
				Body b = new Body().u8(hosts.length);
				for (String h : hosts) b.text(h + ";");
				f.rec(6, b.toByteArray());
			} else f.rec(type, new Body().text(p[3]).toByteArray());
		}
	}

	// ---- framing

	static class Body extends ByteArrayOutputStream {
		Body u8(int v) {
			write(v);
			return this;
		}

		Body text(String s) {
			for (char c : s.toCharArray()) write(c);
			return this;
		}

		Body f32(float v) {
			int b = Float.floatToIntBits(v);
			for (int i = 0; i < 4; i++) write(b >> (8 * i));
			return this;
		}

		Body bytes(byte[] b) {
			writeBytes(b);
			return this;
		}
	}

	/** Records [type][len][body]; bytes() gives FF FE, u16 LE size, the payload with two spare bytes, FD. */
	static class Frame {
		final Body payload = new Body();

		Frame rec(int type, byte[] body) {
			if (body.length > 255) throw new IllegalArgumentException("record " + type + " over 255 bytes");
			payload.u8(type).u8(body.length).bytes(body);
			return this;
		}

		/** Type 1/2: [row][K][layout][6 bytes], K x ([id] text ;), [marker]; ids null: all cells. */
		Frame row(int type, int row, String[] cells, List<Integer> ids, int marker) {
			Body b = new Body().u8(row).u8(ids == null ? cells.length : ids.size()).u8(0).bytes(new byte[6]);
			for (int c = 0; c < cells.length; c++)
				if (ids == null || ids.contains(c)) b.u8(c).text(cells[c] + ";");
			return rec(type, b.u8(marker).toByteArray());
		}

		byte[] bytes() {
			byte[] p = payload.u8(0).u8(0).toByteArray();
			Body out = new Body().u8(0xff).u8(0xfe).u8((p.length + 1) & 0xff).u8((p.length + 1) >> 8).bytes(p).u8(0xfd);
			return out.toByteArray();
		}
	}
}

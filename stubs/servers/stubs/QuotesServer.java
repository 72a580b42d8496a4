package stubs;

/**
 * (being written)
 */
public class QuotesServer {

	static void start() throws Exception {
	}
}

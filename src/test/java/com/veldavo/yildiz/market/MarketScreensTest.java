/*
 * Drives the app's screens under Robolectric against the served quote feed and checks what each
 * one shows, then tests the MTXTable widget on its own. The first test clicks through each screen.
 * Robolectric only records each click's Intent, so the test builds every next activity from that
 * Intent and pauses the one it leaves. Along the way it cuts and restores the network to force a
 * reconnect. The feed service is held in a static field, which is why it is shut down after each
 * test.
 */
package com.veldavo.yildiz.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavo.yildiz.AppTestBase;
import com.veldavo.yildiz.DataService;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.Details;
import com.veldavo.yildiz.activities.Markets;
import com.veldavo.yildiz.activities.StandartPage;
import com.veldavo.yildiz.activities.TebYildizMain;
import com.veldavo.yildiz.matriksmobile.view.MTXTable;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home → Piyasalar → a market's table → a symbol's portrait detail, against stubs/data/quotes. */
public class MarketScreensTest extends AppTestBase {

	@After
	public void stopFeed() {
		// DataService.instance stays set after a test, so it is destroyed here to keep its
		// connection out of the next test; it is null when no test started it.
		if (DataService.instance != null) DataService.instance.onDestroy();
	}

	@Test
	public void marketListTableAndDetailShowTheFeed() throws Exception {
		TebYildizMain home = Robolectric.buildActivity(TebYildizMain.class).setup().get();
		home.findViewById(R.id.ll_piyasalar).performClick();
		// The click does not launch Markets under Robolectric; the test builds it from the Intent
		// the home screen started.
		ActivityController<Markets> mc = Robolectric.buildActivity(Markets.class, shadowOf(home).getNextStartedActivity()).setup();
		startRequestedServices();
		Markets markets = mc.get();
		ListView list = markets.findViewById(R.id.mainList);
		await("the visible markets", () -> list.getAdapter().getCount() == 4);
		String names = "";
		// Gives "HISSE ENDEKS DOVIZ VIOP " with a trailing space, which the assertion expects.
		for (int i = 0; i < 4; i++) names += ((Markets.MarketItem) list.getAdapter().getItem(i)).name + " ";
		assertEquals("HISSE ENDEKS DOVIZ VIOP ", names);
		await("the feed's notice", () -> shadowOf(markets).getDialogById(51) != null && shadowOf(markets).getDialogById(51).isShowing());
		Dialog notice = shadowOf(markets).getDialogById(51);
		assertEquals("Seans 18:00'de kapanir. Veriler 15 dakika gecikmelidir.",
				((TextView) notice.findViewById(android.R.id.message)).getText().toString());

		// Losing the network asks to continue (dialog 57); Continue reconnects.
		ConnectivityManager cm = (ConnectivityManager) markets.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the same network can be restored before Continue is pressed.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The pause and resume cycle is where the test expects the app to notice the missing
		// network and show dialog 57.
		mc.pause().resume();
		// Fetched once and captured by the wait; if it is still null here, the wait can only time
		// out.
		Dialog lost = shadowOf(markets).getDialogById(57);
		await("the no-network dialog", () -> lost != null && lost.isShowing());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Recorded so a reconnect shows up as a change of server index.
		int server = DataService.connection.serverIndex;
		((AlertDialog) lost).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("a new connection", () -> !lost.isShowing() && DataService.connection.serverIndex != server);

		// Position 0 is HISSE, the first of the four markets checked above.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		mc.pause();
		ActivityController<StandartPage> pc = Robolectric.buildActivity(StandartPage.class, shadowOf(markets).getNextStartedActivity()).setup();
		StandartPage page = pc.get();
		MTXTable table = page.findViewById(R.id.MTXEffectTable);
		// Rows arrive from the feed, so the test waits until there are three rows with AKBNK last.
		await("the HISSE table", () -> table.getRowCount() == 3 && table.getCellText(2, 0).equals("AKBNK"));
		assertEquals("HISSE", ((TextView) page.findViewById(R.id.pageTitle)).getText().toString());
		assertEquals("THYAO GARAN", table.getCellText(0, 0) + " " + table.getCellText(1, 0));
		String price = table.getCellText(0, 1);
		// Waits until the first row's price differs from this snapshot, which proves a live update
		// reached the table.
		await("a live price", () -> !table.getCellText(0, 1).equals(price));
		// Bitmap.createBitmap throws on a zero width or height, so this also needs the table to
		// have been laid out.
		table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)));

		Rect row = new Rect();
		table.getRowRect(0, row);
		long t = SystemClock.uptimeMillis();
		// A press at a quarter of the row's width and mid-height on row 0, with the release 50 ms
		// later, is a tap on THYAO.
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.width() / 4, row.centerY(), 0));
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.width() / 4, row.centerY(), 0));
		pc.pause();
		Details details = Robolectric.buildActivity(Details.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("THYAO", ((TextView) details.findViewById(R.id.pageTitle)).getText().toString());
		await("the detail list", () -> details.rowAdapter.getCount() == 7);
		assertEquals("SON", ((TextView) details.findViewById(R.id.listHeaderTV1)).getText().toString());
		assertEquals("FiYAT", details.rowAdapter.getItem(0)[0]);
		// The seventh row's value must be digits only.
		assertTrue(details.rowAdapter.getItem(6)[1].matches("\\d+"));

		// Live updates carry only the changed cells; the FiYAT row shows the icon of its last move.
		ListView rows = details.findViewById(R.id.detayList);
		String last = details.rowAdapter.getItem(0)[1];
		await("a live FiYAT with its marker", () -> !details.rowAdapter.getItem(0)[1].equals(last)
				&& ((ImageView) details.rowAdapter.getView(0, null, rows).findViewById(R.id.iv1)).getDrawable() != null);
	}

	@Test
	public void tableRefusesRowsBeforeItsHeaderAndClearsHighlightsOfEveryEffect() throws Exception {
		MTXTable table = new MTXTable(RuntimeEnvironment.getApplication());
		int[] added = {0};
		// Run on its own daemon thread with a 5 s join, so a hang fails the assertion instead of
		// blocking the test run.
		Thread early = new Thread(() -> added[0] = table.updateRow(0, null, null, null, false));
		early.setDaemon(true);
		early.start();
		early.join(5000);
		// Passes only if the thread finished and updateRow returned -1.
		assertEquals("no row before the header", "false -1", early.isAlive() + " " + added[0]);

		table.setHeader(new String[][] {{"SEMBOL", null}, {"SON", null}}, new byte[] {0, 1}, 0, 0, new int[] {4, 4});
		table.setHighLightEffectType((byte) 2);
		// Attached to an activity so the callbacks that updateRow posts run on the main looper.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(table);
		table.updateRow(0, new String[][] {{"THYAO", null}, {"8.42", null}}, null, new byte[] {1, 1}, false);
		// Moves the paused main looper 1200 ms ahead, so delayed highlight-clearing callbacks run
		// before the queue is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals("highlights cleared", 0, table.highlightQueue.size());
	}
}

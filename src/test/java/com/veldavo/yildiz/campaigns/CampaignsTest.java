/*
 * Walks the offers screens end to end against the stub server. categories() starts at the splash
 * screen and reaches the category grid, campaigns() opens one category's list, and details() opens
 * one campaign. Each step uses next() to build the activity the previous one asked to start, and
 * await to hold until its data has loaded. The tests check what those screens show and how the
 * reservation flow handles a missing login and an expired session. Static state runs through
 * DefaultApplication.loggedIn, UserOptions.sessionId and the stub maps HttpsStub.METHODS,
 * CampaignRpc.RESERVATIONS and HomeRpc's SESSIONS and SMS_CODES; the test that removes a stub
 * method restores it in finally.
 */
package com.veldavo.yildiz.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavo.yildiz.AppTestBase;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.CampaignsActivity;
import com.veldavo.yildiz.activities.CampaignsDetailsAcvtivity;
import com.veldavo.yildiz.activities.LoginActivity;
import com.veldavo.yildiz.activities.LoginPasswordActivity;
import com.veldavo.yildiz.activities.ReservationFormActivity;
import com.veldavo.yildiz.activities.SizeOzelTekliflerActivity;
import com.veldavo.yildiz.activities.SplashPage;
import com.veldavo.yildiz.activities.TebYildizMain;
import com.veldavo.yildiz.model.UserOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CampaignRpc;
import stubs.HomeRpc;
import stubs.HttpsStub;

/** The offers jobs from the home screen's "Size Özel Teklifler" tile, against the replacement server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignsTest extends AppTestBase {

	@Test
	public void categoryGridShowsNamesAndIcons() {
		AbsListView grid = categories().findViewById(R.id.gridViewCategories);
		for (String name : new String[] { "Konaklama", "Alışveriş", "Etkinlik", "Lifestyle" })
			assertNotNull(name, row(grid, R.id.textViewCategoriesName, name));
		View icon = row(grid, R.id.textViewCategoriesName, "Yeme - İçme").findViewById(R.id.imageViewCategories);
		// The icon is checked by the resource its background drawable was created from, not by its
		// pixels.
		assertEquals(R.drawable.cat_yemeicme, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void categoriesLeftWhileLoadingShowNoError() throws Exception {
		// Emptied so the screen has to fetch its categories instead of reusing a list left by an
		// earlier test.
		SizeOzelTekliflerActivity.categories = new ArrayList<>();
		// Removed so the category call is not served as usual; it is put back in finally for the
		// tests that follow.
		HttpsStub.Method served = HttpsStub.METHODS.remove("GetCategories");
		// Tasks run one at a time: the load waits until the screen is gone, and is over once the
		// last one runs.
		CountDownLatch left = new CountDownLatch(1), loaded = new CountDownLatch(1);
		// This task blocks the serial executor until left opens, so the category load the screen
		// queues cannot start before the screen is destroyed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				left.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			TebYildizMain home = Robolectric.buildActivity(TebYildizMain.class).setup().get();
			home.findViewById(R.id.ll_size_ozel_teklifler).performClick();
			// The screen is created, paused, stopped and destroyed while its load still waits in
			// the queue.
			Robolectric.buildActivity(SizeOzelTekliflerActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause().stop().destroy();
			left.countDown();
			// Queued behind the load, so it counts down only after the load task has run.
			AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
			assertTrue(loaded.await(20, TimeUnit.SECONDS));
		} finally {
			left.countDown();
			HttpsStub.METHODS.put("GetCategories", served);
		}
		// Runs what the finished load posted to the main thread before the dialogs are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog must not be left showing once the screen is gone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void categoryListsItsCampaignsWithCovers() {
		View row = row(campaigns("Lifestyle").findViewById(R.id.listViewCampaings), R.id.textVCampaignsTitle, "Kitapçıda Sezon İndirimi");
		assertEquals("Tüm kitaplarda %15 indirim", text(row, R.id.textVCampaignsDist));
		// Covers load separately from the list, so the test waits for the drawable instead of
		// reading it at once.
		await("the cover", () -> ((ImageView) row.findViewById(R.id.imageViewCampaigns)).getDrawable() != null);
	}

	@Test
	public void campaignDetailsShowTheCampaignAndItsBanner() {
		CampaignsDetailsAcvtivity details = details("Konaklama", "Ada Otel'de Hafta Sonu");
		View root = details.getWindow().getDecorView();
		assertEquals("Ada Otel'de Hafta Sonu", text(root, R.id.textViewCampaignsDetailTitle));
		// The discount is shown with a leading space and "% " before the number.
		assertEquals(" % 30 İndirim", text(root, R.id.textVCampaignsDetalsPrice));
		assertEquals("İki gece konaklamada %30 indirim", text(root, R.id.textViewCampaignsDetailHeadline));
		assertEquals("Sahil Yolu 12, Ayvalık", text(root, R.id.textViewCampaignsDetailAdress));
		WebView content = details.findViewById(R.id.webViewCampaignsDetail);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<b>kahvaltı dahil</b>"));

		ViewPager pager = details.findViewById(R.id.viewpager0);
		ViewGroup dots = details.findViewById(R.id.lay_paging);
		// One dot per banner page; selecting page 2 gives the third dot the noktaclick image,
		// compared bitmap to bitmap.
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		BitmapDrawable third = (BitmapDrawable) ((ImageView) dots.getChildAt(2)).getDrawable();
		assertTrue(third.getBitmap().sameAs(BitmapFactory.decodeResource(details.getResources(), R.drawable.noktaclick)));
		await("the banner photo", () -> ((ImageView) pager.findViewById(R.id.image_manset)).getDrawable() != null);

		details.findViewById(R.id.imageViewCampaignsDetailShare).performClick();
		// The share button starts a chooser; the text to share sits in the intent it wraps as
		// EXTRA_INTENT: the title, a newline, then the campaign link.
		Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ada Otel'de Hafta Sonu\nhttp://www.campaigns.example/kampanya/ada-otel", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void reservationIsCheckedAndNeedsAValidSession() throws Exception {
		// Logged in, but with a session id the server refuses, which brings up the session dialog
		// below.
		DefaultApplication.loggedIn = true;
		UserOptions.sessionId = "expired-session";
		CampaignsDetailsAcvtivity details = details("Yeme - İçme", "Boğaz Restoran Akşam Yemeği");
		details.findViewById(R.id.btn_make_reservation).performClick();
		ReservationFormActivity form = next(details, ReservationFormActivity.class);
		type(form, R.id.edtFormName, "Çağla Işık");
		type(form, R.id.edtFormPhoneNumber, "5321234567");
		type(form, R.id.edtFormPersonCount, "2");
		pick(form, R.id.txtFormDate, R.id.btnDateSelect);
		((CheckBox) form.findViewById(R.id.confirmCB)).setChecked(true);
		View send = form.findViewById(R.id.btn_save_reservation);
		send.performClick();
		// The date is picked but the time is not, so the form still refuses before sending
		// anything.
		assertEquals("Lütfen tüm alanları doldurunuz.", ShadowToast.getTextOfLatestToast());

		pick(form, R.id.txtFormTime, R.id.btnTimeSelect);
		// The number of stored reservations before sending shows that the refused attempt stores
		// nothing, and it is the index of the later accepted one.
		int kept = CampaignRpc.RESERVATIONS.size();
		send.performClick();
		// The dialog whose message starts with "Oturumunuz" logs out through its positive button
		// and opens the login screen.
		AlertDialog expired = answer("Oturumunuz");
		expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DefaultApplication.loggedIn);
		LoginActivity login = next(form, LoginActivity.class);
		type(login, R.id.edtPhoneNumber, "5321234567");
		((CheckBox) login.findViewById(R.id.confirmCB)).setChecked(true);
		login.onClickSendLogin(null);
		await("the SMS code", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Peeked, not taken, so this intent can be handed back to login in receiveResult and its
		// RequestId used to look up the code.
		Intent asked = shadowOf(login).peekNextStartedActivity();
		LoginPasswordActivity password = next(login, LoginPasswordActivity.class);
		// The stub keeps each SMS code by request id, so the test types the code sent for this
		// login.
		type(password, R.id.edtPassword, HomeRpc.SMS_CODES.get(asked.getStringExtra("RequestId")));
		password.onClickPassword(null);
		await("the login", password::isFinishing);
		// Hands the password screen's result back to login as Android would; this is what makes
		// login finish with the user logged in.
		shadowOf(login).receiveResult(asked, shadowOf(password).getResultCode(), null);
		assertTrue(login.isFinishing() && DefaultApplication.loggedIn);
		assertEquals(kept, CampaignRpc.RESERVATIONS.size());

		// The form is still open, so sending again now goes through with the new session.
		send.performClick();
		answer(form.getString(R.string.rezervationInfoMsg));
		JSONObject accepted = new JSONObject(CampaignRpc.RESERVATIONS.get(kept));
		// The reservation carries a session the stub issued at this login, not the refused one.
		assertTrue(HomeRpc.SESSIONS.contains(accepted.getString("sessionid")));
		assertEquals("Çağla Işık", accepted.getString("reservationName"));
		assertEquals("bogaz-restoran 2 " + text(form.getWindow().getDecorView(), R.id.txtFormTime),
				accepted.getString("slug") + " " + accepted.getString("detailsPerson") + " " + accepted.getString("detailsHour"));
	}

	@Test
	public void reservationWithoutLoginOpensLoginFirst() {
		DefaultApplication.loggedIn = false;
		CampaignsDetailsAcvtivity details = details("Etkinlik", "Açık Hava Konser Gecesi");
		details.findViewById(R.id.btn_make_reservation).performClick();
		Intent login = shadowOf(details).peekNextStartedActivity();
		next(details, LoginActivity.class);
		// RESULT_OK from the login screen is what lets the details screen go on to open the form.
		shadowOf(details).receiveResult(login, Activity.RESULT_OK, null);
		ReservationFormActivity form = next(details, ReservationFormActivity.class);
		// This campaign's form has no date field.
		assertEquals(View.GONE, form.findViewById(R.id.txtFormDate).getVisibility());
	}

	/** Opens the screen the last action asked for, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// The intent is taken, so each started screen is opened once, and the class check fails
		// the test if a different screen was asked for.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static View row(AbsListView list, int id, String text) {
		// Only rows attached to the list are searched, so a row out of view gives null just like a
		// missing one.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.equals(text(list.getChildAt(i), id)))
				return list.getChildAt(i);
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Touches a date or time field and takes the picker's choice. */
	static void pick(Activity activity, int field, int select) {
		long now = SystemClock.uptimeMillis();
		// A touch down on the field opens its picker; idling the main looper makes the dialog
		// exist before its select button is clicked.
		activity.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(select).performClick();
	}

	static AlertDialog answer(String start) {
		// Waits for the newest alert dialog to be showing with a message starting with start,
		// which skips an older dialog still on record.
		await("the answer " + start, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(start));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static SizeOzelTekliflerActivity categories() {
		SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
		// Advancing the main looper's clock 2.5 seconds lets the splash screen start the home
		// screen without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		TebYildizMain home = next(splash, TebYildizMain.class);
		home.findViewById(R.id.ll_size_ozel_teklifler).performClick();
		SizeOzelTekliflerActivity offers = next(home, SizeOzelTekliflerActivity.class);
		AbsListView grid = offers.findViewById(R.id.gridViewCategories);
		// The server lists five categories, so the grid is ready once all five rows are attached.
		await("the categories", () -> grid.getChildCount() == 5);
		return offers;
	}

	static CampaignsActivity campaigns(String category) {
		SizeOzelTekliflerActivity offers = categories();
		// The click goes to the layout inside the category cell, which is the view that starts the
		// campaigns screen.
		row(offers.findViewById(R.id.gridViewCategories), R.id.textViewCategoriesName, category).findViewById(R.id.linearLayoutCategoriesAll).performClick();
		CampaignsActivity campaigns = next(offers, CampaignsActivity.class);
		ListView list = campaigns.findViewById(R.id.listViewCampaings);
		await("the campaigns", () -> list.getChildCount() > 0);
		return campaigns;
	}

	static CampaignsDetailsAcvtivity details(String category, String title) {
		CampaignsActivity campaigns = campaigns(category);
		ListView list = campaigns.findViewById(R.id.listViewCampaings);
		View row = row(list, R.id.textVCampaignsTitle, title);
		// performItemClick runs the list's item click listener with the row's position, as a tap
		// would.
		list.performItemClick(row, list.getPositionForView(row), 0);
		CampaignsDetailsAcvtivity details = next(campaigns, CampaignsDetailsAcvtivity.class);
		// The share icon becoming visible marks that the details have loaded.
		await("the details", () -> details.findViewById(R.id.imageViewCampaignsDetailShare).getVisibility() == View.VISIBLE);
		return details;
	}
}

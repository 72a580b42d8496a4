/*
 * Simulates a GPS fix at LAT, LNG and checks the finder's map, filters, list, detail screen and
 * route screen. openFinder runs before each test: it grants location, places the fix, builds the
 * finder, and waits until six records of type 0 are stored and the All filter has drawn markers.
 * Expected names are compared as sets of marker or row titles. Lists, maps and distances arrive
 * asynchronously, so most waits go through await, which runs the main looper between checks.
 */
package com.veldavo.yildiz.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.veldavo.yildiz.AppTestBase;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.ATMBranchActivity;
import com.veldavo.yildiz.activities.ATMBranchDetails;
import com.veldavo.yildiz.activities.ATMBranchFlatMarkers;
import com.veldavo.yildiz.database.BranchDao;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.HttpsStub;

/** The branch and ATM finder against the replacement server's lists (stubs/data/bank). */
public class AtmBranchTest extends AppTestBase {

	/**
	 * The simulated fix; the camera target and the first route point are compared to it exactly.
	 */
	private static final double LAT = 38.4189, LNG = 27.1287;
	/**
	 * TreeSets keep failure messages sorted; equality between sets ignores order either way.
	 */
	private static final Set<String> BRANCHES = new TreeSet<>(List.of("Göztepe Şubesi", "Konak Şubesi"));
	private static final Set<String> ATMS = new TreeSet<>(List.of("Alsancak Kıbrıs Şehitleri ATM", "Konak Meydanı ATM"));

	private ATMBranchActivity finder;
	private GoogleMap map;

	@Before
	public void openFinder() {
		Context app = RuntimeEnvironment.getApplication();
		// Permission, provider and fix are all in place before the finder is built, so it can read
		// a location during setup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		shadowOf(locations).simulateLocation(here);

		finder = Robolectric.buildActivity(ATMBranchActivity.class).setup().get();
		map = mapOf(finder);
		BranchDao stored = new BranchDao(app);
		stored.open();
		// A second DAO on the same database, polled until the fetched lists have been stored.
		await("both lists stored", () -> stored.queryByType(0).getCount() == 6);
		// The user taps All once the lists are in: the records around the camera are drawn.
		await("markers", () -> {
			// The click sits inside the poll, so a click that comes too early and leaves the map
			// empty is simply made again on the next round.
			finder.findViewById(R.id.atm_branch_ll_all).performClick();
			return !map.getMarkers().isEmpty();
		});
	}

	@Test
	public void mapShowsRecordsAroundTheDevice() {
		assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
		Set<String> near = new TreeSet<>(BRANCHES);
		near.addAll(ATMS);
		assertEquals(near, titles());
	}

	@Test
	public void storedListsServeWhenTheFeedFails() {
		// PAGES is static and the servers live for the whole JVM, so the removed ATM page is put
		// back in the finally block for the tests that follow.
		HttpsStub.Page atms = HttpsStub.PAGES.remove("/xml/ATMListNew.xml");
		finder.getSharedPreferences("BranchAtm", Context.MODE_PRIVATE).edit().putLong("updateTime", 0).commit();
		try {
			ATMBranchActivity again = Robolectric.buildActivity(ATMBranchActivity.class).setup().get();
			GoogleMap stored = mapOf(again);
			await("the stored records", () -> {
				again.findViewById(R.id.atm_branch_ll_all).performClick();
				// Four is the two expected branches plus the two expected ATMs, the same set
				// openFinder sees with the ATM page present.
				return stored.getMarkers().size() == 4;
			});
		} finally {
			HttpsStub.PAGES.put("/xml/ATMListNew.xml", atms);
		}
	}

	@Test
	public void filtersShowTheirKindAndListShowsTheSameRecords() {
		finder.findViewById(R.id.atm_branch_ll_branch).performClick();
		assertEquals(BRANCHES, titles());
		// A pan to the same point must not bring back records of the other kind.
		pan();
		assertEquals(BRANCHES, titles());

		finder.findViewById(R.id.atm_branch_ll_atm).performClick();
		assertEquals(ATMS, titles());
		pan();
		assertEquals(ATMS, titles());
		// After the pans over the same area the filter draws and lists each ATM once.
		finder.findViewById(R.id.atm_branch_ll_atm).performClick();
		// Both the markers and the list rows count two, so the earlier pans left no duplicates.
		assertEquals(ATMS.size(), map.getMarkers().size());
		assertEquals(ATMS.size(), ((ListView) finder.findViewById(R.id.atm_branch_list_view)).getAdapter().getCount());

		finder.findViewById(R.id.atm_branch_button_details).performClick();
		assertTrue(finder.findViewById(R.id.atm_branch_ll_list_view).isShown());
		assertEquals(ATMS, rowTitles());
	}

	@Test
	public void tappedRowAndMarkerShowTheirOwnDetails() {
		finder.findViewById(R.id.atm_branch_button_details).performClick();
		ListView list = finder.findViewById(R.id.atm_branch_list_view);
		// The list lays out its rows only when the looper runs, so getChildAt would find nothing
		// before this.
		shadowOf(Looper.getMainLooper()).idle();
		int row = 0;
		while (!"Konak Şubesi".equals(title(list.getChildAt(row)))) row++;
		// The details must come from the tapped row, not from whichever row was bound last.
		assertTrue("a row after the tapped one is bound", list.getChildCount() > row + 1);
		list.getChildAt(row).findViewById(R.id.atm_branch_listview_ll_general).performClick();
		ATMBranchDetails details = details(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// 441.99 m is the distance from the fix to this branch; the ATM checked further down is
		// 2.41 km away and has an empty phone text.
		assertDetails(details, "Şube", "Konak Şubesi", "Cumhuriyet Bulvarı No:40 Konak", "02324440101", "441.99 m");
		details.findViewById(R.id.mapDetailTelNo).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone text goes into the dial URI unchanged, after tel:.
		assertEquals("tel:02324440101", dial.getDataString());

		details = tapMarker("Alsancak Kıbrıs Şehitleri ATM");
		assertDetails(details, "ATM", "Alsancak Kıbrıs Şehitleri ATM", "Kıbrıs Şehitleri Cad. No:88 Alsancak", "", "2.41 km");
	}

	@Test
	public void routeScreenDrawsTheDirectionsReply() {
		ATMBranchDetails details = tapMarker("Konak Şubesi");
		details.findViewById(R.id.atm_branch_detail_btn_nasi_gidilir).performClick();
		ActivityController<ATMBranchFlatMarkers> screen = Robolectric.buildActivity(ATMBranchFlatMarkers.class,
				shadowOf(details).getNextStartedActivity()).setup();
		ATMBranchFlatMarkers route = screen.get();
		GoogleMap routeMap = mapOf(route);
		await("the route", () -> !routeMap.getPolylines().isEmpty());
		List<LatLng> points = routeMap.getPolylines().get(0).getPoints();
		// More than two points means a drawn path, not just a straight line from start to end.
		assertTrue(points.size() > 2);
		// The path must begin at the simulated fix, so the route screen used the device's location
		// as its start.
		assertEquals(new LatLng(LAT, LNG), points.get(0));
		assertEquals(new LatLng(38.421, 27.133), points.get(points.size() - 1));

		// Leaving the screen stops its location updates.
		screen.pause().stop().destroy();
		assertFalse(locations().getLocationUpdateListeners().contains(route));
	}

	@Test
	public void routeScreenOpensWithLocationOff() {
		// With every provider off, the route screen gets no fix at all.
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		ATMBranchDetails details = tapMarker("Konak Şubesi");
		details.findViewById(R.id.atm_branch_detail_btn_nasi_gidilir).performClick();
		ATMBranchFlatMarkers route = Robolectric.buildActivity(ATMBranchFlatMarkers.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		GoogleMap routeMap = mapOf(route);
		// The screen is set up without a fix: a tap on the map marks the start.
		((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.map)).getView().performClick();
		// Exactly one marker, so the tap added the start and nothing else.
		assertEquals(1, routeMap.getMarkers().size());
	}

	private ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Opens the info window of the marker with that title, then clicks the map's view. The test
	 * relies on that click opening the details of the marker whose window is shown.
	 */
	private ATMBranchDetails tapMarker(String title) {
		for (Marker marker : map.getMarkers())
			if (marker.getTitle().equals(title)) marker.showInfoWindow();
		((SupportMapFragment) finder.getSupportFragmentManager().findFragmentById(R.id.map)).getView().performClick();
		return details(shadowOf(finder).getNextStartedActivity());
	}

	private static ATMBranchDetails details(Intent intent) {
		ATMBranchDetails details = Robolectric.buildActivity(ATMBranchDetails.class, intent).setup().get();
		// The distance text is filled after setup, so it is awaited before any assertion reads the
		// screen.
		await("the distance", () -> text(details, R.id.mapDetailDistanceTV).length() > 0);
		return details;
	}

	private static void assertDetails(ATMBranchDetails details, String kind, String name, String address, String phone, String distance) {
		assertEquals(kind, text(details, R.id.atm_branch_detail_back_title));
		assertEquals(name, text(details, R.id.mapDetailNameTV));
		assertEquals(address, text(details, R.id.mapDetailAddressTV));
		assertEquals(phone, text(details, R.id.mapDetailTelNo));
		assertEquals(distance, text(details, R.id.mapDetailDistanceTV));
	}

	/** A user's pan back to the device: the camera moves. */
	private void pan() {
		// Moves the camera to the point it already shows, so the visible area stays the same for
		// the checks that follow.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT, LNG)));
	}

	private Set<String> titles() {
		Set<String> titles = new TreeSet<>();
		for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
		return titles;
	}

	private Set<String> rowTitles() {
		ListView list = finder.findViewById(R.id.atm_branch_list_view);
		// Only rows the ListView has laid out are children, so the set holds the bound rows; the
		// assertions expect that to be every record.
		shadowOf(Looper.getMainLooper()).idle();
		Set<String> titles = new TreeSet<>();
		for (int i = 0; i < list.getChildCount(); i++) titles.add(title(list.getChildAt(i)));
		return titles;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.atm_branch_listview_titleName)).getText().toString();
	}

	private static String text(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GoogleMap mapOf(FragmentActivity activity) {
		// A one-element array holds the map because the lambda cannot assign a local. getMapAsync
		// may answer later, so await polls until the callback has run.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		await("the map", () -> map[0] != null);
		return map[0];
	}
}

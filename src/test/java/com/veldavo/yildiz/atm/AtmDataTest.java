/*
 * Checks the data layer behind the ATM and branch finder. AtmXmlParser and BranchXmlParser read
 * ISO-8859-9 XML from a file address that file() builds. RouteParser turns a directions JSON reply
 * into lists of lat/lng maps. BranchDao stores both record kinds in one table, keyed by a type
 * column. Each test builds its own input, so the tests share no state, and the table test gets its
 * database from the Robolectric application.
 */
package com.veldavo.yildiz.atm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.veldavo.yildiz.database.BranchDao;
import com.veldavo.yildiz.model.BaseRecord;
import com.veldavo.yildiz.model.Branch;
import com.veldavo.yildiz.model.DetailRecord;
import com.veldavo.yildiz.network.AtmXmlParser;
import com.veldavo.yildiz.network.BranchXmlParser;
import com.veldavo.yildiz.network.RouteParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the finder rests on: the two XML parsers, the directions parser and the table. */
@RunWith(RobolectricTestRunner.class)
public class AtmDataTest {

	@Test
	public void atmParserDecodesTurkishTextAndStopsAtABadRecord() throws Exception {
		// The second record's bolge is "x", not a number, so parsing ends there: the well-formed
		// record "Late" after it is dropped too, and the list holds only the first.
		List<BaseRecord> atms = new AtmXmlParser(file("<ATMS><ATM><name>Şişli ATM</name><il>İstanbul</il>"
				+ "<semt>Şişli</semt><kurlar>TL,USD</kurlar><bolge>4</bolge><bnkkod>32</bnkkod><ycoor>41.06</ycoor>"
				+ "<xcoor>28.98</xcoor></ATM><ATM><name>Bad</name><bolge>x</bolge></ATM><ATM><name>Late</name></ATM></ATMS>"))
				.parseAtms();
		assertEquals(1, atms.size());
		DetailRecord atm = (DetailRecord) atms.get(0);
		assertEquals("Şişli ATM", atm.getName());
		assertEquals("İstanbul", atm.getCity());
		assertEquals("Şişli", atm.getNeighbourhood());
		assertEquals("TL,USD", atm.joinTags());
		assertEquals(41.06, atm.getLatitude(), 0);
		assertEquals(28.98, atm.getLongitude(), 0);
		// ATMs come back with type 1 and branches with type 2; the table test queries by the same
		// numbers.
		assertEquals(1, atm.getType());
		assertEquals(4, atm.getRegion());
	}

	@Test
	public void branchParserReadsPhoneAndEmptyCoordinates() throws Exception {
		// An empty ycoor or xcoor element reads as 0 instead of failing the record, so both
		// branches are kept.
		List<BaseRecord> branches = new BranchXmlParser(file("<Branches><Branch><name>Çankaya Şubesi</name><ilce>Çankaya</ilce>"
				+ "<tel>03124440000</tel><kod>205</kod><ycoor/><xcoor>32.86</xcoor></Branch>"
				+ "<Branch><name>Kızılay Şubesi</name><ycoor>39.92</ycoor><xcoor/></Branch></Branches>")).parseBranches();
		assertEquals(2, branches.size());
		Branch first = (Branch) branches.get(0);
		assertEquals("Çankaya Şubesi", first.getName());
		assertEquals("Çankaya", first.getDistrict());
		assertEquals("03124440000", first.getTel());
		assertEquals(205, first.getKod());
		assertEquals(2, first.getType());
		assertEquals(0, first.getLatitude(), 0);
		assertEquals(32.86, first.getLongitude(), 0);
		assertEquals(39.92, branches.get(1).getLatitude(), 0);
		assertEquals(0, branches.get(1).getLongitude(), 0);
	}

	@Test
	public void routeParserJoinsStepsAndKeepsRoutesBeforeAnError() throws Exception {
		String step = "{\"polyline\":{\"points\":\"%s\"}}";
		// Two routes: the first has two steps, the second a single step whose polyline makes
		// parsing fail, so only the route before the failure is returned.
		JSONObject reply = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":[" + String.format(step, "_p~iF~ps|U")
				+ "," + String.format(step, "_ulLnnqC_mqNvxq`@") + "]}]},{\"legs\":[{\"steps\":[" + String.format(step, "_p~iF") + "]}]}]}");
		List<List<HashMap<String, String>>> routes = new RouteParser().parseRoutes(reply);
		assertEquals(1, routes.size());
		List<HashMap<String, String>> path = routes.get(0);
		// The first step gives one point and the second two, joined into one path in step order.
		assertEquals(3, path.size());
		assertEquals("38.5", path.get(0).get("lat"));
		assertEquals("-120.2", path.get(0).get("lng"));
		// Each step's points count from zero again.
		assertEquals("2.2", path.get(1).get("lat"));
		assertEquals("4.752", path.get(2).get("lat"));
		// A reply with no routes array gives an empty list, not an exception.
		assertTrue(new RouteParser().parseRoutes(new JSONObject("{\"status\":\"ZERO_RESULTS\"}")).isEmpty());
	}

	@Test
	public void tableKeepsEachKindByType() {
		DetailRecord atm = new DetailRecord();
		atm.setName("Şişli ATM");
		// The trailing space of "TL " is gone in the stored kurlar column, which joins the tags
		// with commas.
		atm.setTags(new String[] {"TL ", "USD"});
		Branch branch = new Branch();
		branch.setName("Çankaya Şubesi");
		branch.setTel("03124440000");
		BranchDao dao = new BranchDao(RuntimeEnvironment.getApplication());
		dao.insertAll(List.of(atm, branch));

		// The cursor comes back already on its first row, since getString is read without moving
		// it; type 0 matches every row.
		Cursor atms = dao.queryByType(1);
		assertEquals(1, atms.getCount());
		assertEquals("Şişli ATM", atms.getString(atms.getColumnIndex("name")));
		assertEquals("TL,USD", atms.getString(atms.getColumnIndex("kurlar")));
		Cursor branches = dao.queryByType(2);
		assertEquals(1, branches.getCount());
		assertEquals("03124440000", branches.getString(branches.getColumnIndex("tel")));
		assertEquals(2, dao.queryByType(0).getCount());

		// deleteByType reports whether any row was removed: true the first time, false once no ATM
		// is left; type 0 then clears the rest.
		assertTrue(dao.deleteByType(1));
		assertFalse(dao.deleteByType(1));
		assertEquals(1, dao.queryByType(0).getCount());
		assertTrue(dao.deleteByType(0));
		assertEquals(0, dao.queryByType(0).getCount());
	}

	/** The list as the bank writes it, in ISO-8859-9, behind a file address. */
	private static String file(String xml) throws Exception {
		// createTempFile gives each call its own name, and deleteOnExit removes the file when the
		// JVM ends.
		File file = File.createTempFile("list", ".xml");
		file.deleteOnExit();
		// The declaration and the byte encoding both say ISO-8859-9, so Ş, İ and Ç reach the
		// parser in that encoding and must come out unchanged in the assertions.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-9\"?>" + xml).getBytes("ISO-8859-9"));
		return file.toURI().toString();
	}
}

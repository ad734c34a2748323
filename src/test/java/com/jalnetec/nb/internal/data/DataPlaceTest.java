/*
 * Builds a reply-style place element by hand and checks DataPlace both ways. getPlace reads the
 * name, ID, mod time, address, point, category, phone and key-value pairs into a Place, and
 * toPlaceElement writes a Place back into an element whose children the test reads with the tps
 * attribute helpers. Further tests cover every phone kind through DataPhone, the category written
 * when a place has none, and the category list that a copied place gets.
 */
package com.jalnetec.nb.internal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;

import org.junit.Test;

/**
 * A place read from its reply element keeps every field, and writing it back gives the same
 * name, location, phone numbers and categories.
 */
public class DataPlaceTest {

	/**
	 * The tree mirrors a reply: the place holds location, category, phone and pair children, and
	 * the location holds address and point.
	 */
	private static MutableTPSElement replyPlace() {
		MutableTPSElement place = new MutableTPSElement("place");
		tpsstr.set(place, "name", "Blue Door Cafe");
		tpsstr.set(place, "id", "42");
		tpslong.set(place, "modtime", 1000L);
		// The two-argument constructor nests the new element under the second argument.
		MutableTPSElement loc = new MutableTPSElement("location", place);
		tpsstr.set(loc, "name", "Blue Door Cafe");
		MutableTPSElement addr = new MutableTPSElement("address", loc);
		tpsstr.set(addr, "type", "street");
		tpsstr.set(addr, "sa", "12");
		tpsstr.set(addr, "str", "Main St");
		tpsstr.set(addr, "city", "Springfield");
		tpsstr.set(addr, "state", "IL");
		tpsstr.set(addr, "postal", "62701");
		tpsstr.set(addr, "country", "USA");
		MutableTPSElement point = new MutableTPSElement("point", loc);
		tpsdouble.set(point, "lat", 39.7817);
		tpsdouble.set(point, "lon", -89.6501);
		MutableTPSElement cat = new MutableTPSElement("category", place);
		tpsstr.set(cat, "code", "ACC");
		tpsstr.set(cat, "name", "Coffee");
		MutableTPSElement phone = new MutableTPSElement("phone", place);
		tpsstr.set(phone, "kind", "mobile");
		tpsstr.set(phone, "country", "1");
		tpsstr.set(phone, "area", "217");
		tpsstr.set(phone, "number", "5551234");
		// A pair child becomes a place detail with the same key and value.
		MutableTPSElement pair = new MutableTPSElement("pair", place);
		tpsstr.set(pair, "key", "hours");
		tpsstr.set(pair, "value", "7-19");
		return place;
	}

	@Test
	public void placeIsReadFromItsReplyElement() {
		Place p = DataPlace.getPlace(replyPlace());

		assertEquals("Blue Door Cafe", p.getName());
		// The string id "42" is read as the number 42.
		assertEquals(42, p.getId());
		assertEquals(1000L, p.getServerModTime());
		Location l = p.getLocation();
		assertEquals("Main St", l.getStreet());
		assertEquals("Springfield", l.getCity());
		assertEquals(39.7817, l.getLatitude(), 1e-9);
		assertEquals(-89.6501, l.getLongitude(), 1e-9);
		assertEquals(1, p.getCategoriesCount());
		assertEquals("ACC", p.getCategory(0).getCode());
		assertEquals(1, p.getPhoneNumberCount());
		PhoneNumber n = p.getPhoneNumber(0);
		// The kind "mobile" becomes phone type 3.
		assertEquals(3, n.getType());
		assertEquals("217", n.getAreaCode());
		assertEquals("5551234", n.getNumber());
		assertEquals(1, p.getPlaceDetailsCount());
		assertEquals("hours", p.getPlaceDetail(0).getKey());
		assertEquals("7-19", p.getPlaceDetail(0).getValue());
	}

	@Test
	public void placeWrittenBackKeepsItsFields() {
		TPSElement original = replyPlace();
		// Reading and writing happen in one chain, so a field lost in either step shows up here.
		TPSElement written = DataPlace.toPlaceElement(DataPlace.getPlace(original));

		assertEquals("place", written.getName());
		assertEquals("Blue Door Cafe", tpsstr.get(written, "name"));

		// Address and point sit under the location child, as in the reply.
		TPSElement addr = tpschild.getone(tpschild.getone(written, "location"), "address");
		assertEquals("12", tpsstr.get(addr, "sa"));
		assertEquals("Main St", tpsstr.get(addr, "str"));
		assertEquals("62701", tpsstr.get(addr, "postal"));
		TPSElement point = tpschild.getone(tpschild.getone(written, "location"), "point");
		assertEquals(39.7817, tpsdouble.get(point, "lat"), 1e-9);
		assertEquals(-89.6501, tpsdouble.get(point, "lon"), 1e-9);

		TPSElement phone = tpschild.getone(written, "phone");
		assertNotNull(phone);
		// The written phone carries the kind text again, not the number 3.
		assertEquals("mobile", tpsstr.get(phone, "kind"));
		assertEquals("1", tpsstr.get(phone, "country"));
		assertEquals("5551234", tpsstr.get(phone, "number"));

		TPSElement cat = tpschild.getone(written, "category");
		assertEquals("ACC", tpsstr.get(cat, "code"));
		assertEquals("Coffee", tpsstr.get(cat, "name"));
	}

	@Test
	public void placeWithoutCategoryIsWrittenWithOneEmptyCategory() {
		Place p = new Place("Home", new Location());
		TPSElement written = DataPlace.toPlaceElement(p);
		int n = 0;
		// The loop only counts the category children.
		for (Enumeration e = written.enumChildren("category"); e.hasMoreElements(); e.nextElement())
			n++;
		// A place with no categories is still written with exactly one category child, whose code
		// is empty.
		assertEquals(1, n);
		assertEquals("", tpsstr.get(tpschild.getone(written, "category"), "code"));
	}

	@Test
	public void everyPhoneKindSurvivesWriteAndRead() {
		// Types 0 to 4 each go through toTPS and back unchanged.
		for (int type = 0; type <= 4; type++) {
			PhoneNumber p = new PhoneNumber(type, "1", "217", "5551234");
			assertEquals(type, DataPhone.getPhoneNumber(DataPhone.toTPS(p)).getType());
		}
	}

	@Test
	public void categoryCopySharesNoList() {
		Place a = DataPlace.getPlace(replyPlace());
		Place b = new Place();
		// b takes a's fields through copy; clearing and refilling b's categories must leave a's
		// first category as "ACC".
		b.copy(a);
		b.clearCategories();
		b.addCategory(new Category("XLB", "Airports"));
		assertEquals("ACC", a.getCategory(0).getCode());
		assertEquals("Blue Door Cafe", b.getName());
		assertEquals(42, b.getId());
	}
}

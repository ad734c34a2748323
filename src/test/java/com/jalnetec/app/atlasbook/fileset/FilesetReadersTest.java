/*
 * Downloads five filesets from the stub server before each test and checks the readers built over
 * their config elements. setUp registers FilesetStub on a new StubNetwork, asks for all the names
 * in one FilesetParameters and waits on the listener. tearDown deletes each stored fileset and
 * closes the network, so every test downloads again. config() fetches a stored fileset by name,
 * sets its encoding to UTF-8 and takes one named data element from it, which a test hands to a
 * reader. The last test shows that a reader given an element of another kind throws
 * NimAppException with error code 0.
 */
package com.jalnetec.app.atlasbook.fileset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetParameters;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetTemplateReader;
import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.util.NimAppException;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.FilesetStub;

/**
 * Each fileset reader parses the filesets the stub server serves from its data set
 * (stubs/server/data/filesets), downloaded through the SDK's fileset handler, and refuses data of
 * the wrong kind.
 */
public class FilesetReadersTest {

	/**
	 * Both setUp and tearDown loop over this array, so a name added here is downloaded and deleted
	 * alike.
	 */
	private static final String[] NAMES = { "admin", "admin-en-us", "nav-params",
			"poi-categories-en-us", "countries" };

	/**
	 * A new stub network per test, closed at the end of tearDown.
	 */
	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550010");
		FilesetStub.register(net.server);
		FilesetProperty[] properties = new FilesetProperty[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			properties[i] = new FilesetProperty(NAMES[i]);
		}
		Listener listener = new Listener();
		handler(listener).startRequest(new FilesetParameters(properties));
		// The test stops here if the listener's await reports false.
		assertTrue(listener.await());
	}

	@After
	public void tearDown() throws Exception {
		for (int i = 0; i < NAMES.length; i++) {
			// A fresh Listener serves each lookup, since getHandler needs one; delete removes the
			// stored copy of that fileset.
			handler(new Listener()).getFileset(new FilesetProperty(NAMES[i])).delete();
		}
		net.close();
	}

	/**
	 * The same object is passed as both the fileset listener and the template reader.
	 */
	private FilesetHandler handler(Listener listener) {
		return FilesetHandler.getHandler(listener, listener, net.context);
	}

	private ConfigElement config(String fileset, String data) throws Exception {
		Fileset fs = handler(new Listener()).getFileset(new FilesetProperty(fileset));
		// The encoding is set on the property before getConfigData reads the data element.
		fs.getProperty().setEncoding("UTF-8");
		return fs.getConfigData(data);
	}

	@Test
	public void languageFilesetReaders() throws Exception {
		// The "admin" element of admin-en-us feeds six different readers below.
		ConfigElement admin = config("admin-en-us", "admin");

		LocalConfigReader local = new LocalConfigReader(admin);
		assertEquals(".", local.getLocalConfig().get("decimal-separator"));
		assertEquals(":", local.getLocalConfig().get("time-separator"));

		CountryConfigReader countries = new CountryConfigReader(admin);
		assertEquals("USA", countries.getDefaultCountryCode());
		assertEquals("USA", countries.getSupportCodeList().get(0));
		// Three supported codes with USA first, and the country table maps CAN to Canada.
		assertEquals(3, countries.getSupportCodeList().size());
		assertEquals("Canada", countries.getSupportCountryTable().get("CAN"));

		assertEquals("Search and Places", new BundleConfigReader(admin).getBundleList().get("search"));
		assertEquals("English", new LanguageMappingConfigReader(admin).getMapping().get("en-US"));

		MainViewReader mainView = new MainViewReader(admin);
		assertEquals(42.3601f, mainView.getLatitude(), 1e-4f);
		// getLongitute is used as the reader spells it; both coordinates are compared within 1e-4.
		assertEquals(-71.0589f, mainView.getLongitute(), 1e-4f);
		assertEquals(6, mainView.getProductTips().size());

		// The same reader gives 600000 here but 300000 for the device element of nav-params, so
		// the timer depends on the element read.
		assertEquals(600000, new SyncConfigReader(admin).getSyncTimer());
	}

	@Test
	public void configurationFilesetReaders() throws Exception {
		ConfigElement device = config("nav-params", "device");
		assertEquals(300000, new SyncConfigReader(device).getSyncTimer());
		assertEquals("nav,global", new ServletsMappingReader(device).getServletMappings().get("nav"));
		// no mapping in the shared part
		assertTrue(new ServletsMappingReader(config("nav-params", "config")).getServletMappings()
				.isEmpty());
		// The shared config part of nav-params gives -1, while its device part above gives 300000.
		assertEquals(-1, new SyncConfigReader(config("nav-params", "config")).getSyncTimer());

		// The feature list is read from two elements at once, the language admin element and the
		// shared nav-params config, and yields nine features.
		Hashtable<String, AppFeature> features = new FeatureListReader(config("admin-en-us", "admin"),
				config("nav-params", "config")).getFeatureList();
		assertEquals(9, features.size());
		AppFeature map = features.get("NMAP");
		assertEquals("Navigation map", map.getName());
		// NMAP has status 1 and is roaming limited; LOCSRCH, checked next, has status 0 and is
		// not.
		assertEquals(1, map.getStatus());
		assertTrue(map.isRoamingLimited());
		assertEquals(0, features.get("LOCSRCH").getStatus());
		assertFalse(features.get("LOCSRCH").isRoamingLimited());

		VoiceConfigReader voices = new VoiceConfigReader(config("nav-params", "vstyle"));
		VoiceConfigReader.VoiceConfig english = voices.getVoiceStyleTable().get("en-US");
		assertEquals(2, english.getVoiceStyleList().size());
		assertEquals("en-us-female", english.getVoiceStyleList().get(0).getFileSetName());
		assertEquals("Male", english.getVoiceStyleList().get(1).getDisplayName());
		// A language with no voice entry gives null, not an empty config.
		assertNull(voices.getVoiceStyleTable().get("fr-FR"));
	}

	@Test
	public void categoryTree() throws Exception {
		// The second argument is null; the fileset's own name is passed as the third.
		CategoriesReader reader = new CategoriesReader(config("poi-categories-en-us", "catconfig"),
				null, "poi-categories-en-us");
		assertEquals("atlasbook-bing", reader.getScheme());
		Category root = reader.getRootCategory();
		assertEquals(12, root.getSubcategoryCount());
		// Subcategory 1 of the root is AE; getCategoryByCode finds AEB a level below it, whose
		// parent is that same AE instance, and the default category is also that instance.
		Category food = root.getSubcategory(1);
		assertEquals("AE", food.getCode());
		assertSame(root, food.getParent());
		assertEquals("Coffee", root.getCategoryByCode("AEB").getName());
		assertSame(food, root.getCategoryByCode("AEB").getParent());
		assertSame(food, reader.getDefaultCategory());
		assertNull(root.getCategoryByCode("ZZZ"));

		// The event types form a tree of their own, with four subcategories.
		Category events = reader.getEventTypeCategory();
		assertEquals(4, events.getSubcategoryCount());
		assertEquals("Theater", events.getCategoryByCode("EVTAT").getName());
	}

	@Test
	public void countryFormats() throws Exception {
		CountriesConfigReader reader = new CountriesConfigReader(config("countries", "config.tps"));
		assertEquals("1", reader.getCountryCodeTable().get("USA"));
		assertEquals("metric", reader.getMetricTable().get("MEX"));
		// The tables chain: USA maps to code "1", and code "1" maps to the three separator strings
		// of its phone format.
		assertArrayEquals(new String[] { "+", " (", ") " }, reader.getPhoneNumberFormatTable().get("1"));
		Vector<int[]> usa = reader.getFormatsTable().get("USA");
		// USA has two int arrays in its formats table; only the first is checked.
		assertEquals(2, usa.size());
		assertArrayEquals(new int[] { 0, 9, 1 }, usa.get(0));
	}

	@Test
	public void languageList() throws Exception {
		// Index 1 of the supported language list is es-MX.
		assertEquals("es-MX", new SupportLanguagesFileset(config("admin", "config.tps")).getList()
				.get(1));
	}

	@Test
	public void wrongDataIsRefused() throws Exception {
		// A countries element handed to an admin reader, and an admin element handed to the
		// countries reader, each throw with error code 0.
		ConfigElement countries = config("countries", "config.tps");
		try {
			new LocalConfigReader(countries);
			fail("a countries element is not an admin element");
		} catch (NimAppException expected) {
			assertEquals(0, expected.getErrorCode());
		}
		try {
			new CountriesConfigReader(config("admin-en-us", "admin"));
			fail("an admin element is not a countries element");
		} catch (NimAppException expected) {
			assertEquals(0, expected.getErrorCode());
		}
	}

	/**
	 * Accepts every download start by returning true, ignores the download end and offers no
	 * template stream.
	 */
	private static class Listener extends StubNetwork.Outcome implements FilesetListener,
			FilesetTemplateReader {

		public boolean onFilesetDownloadStart(FilesetProperty property, FilesetHandler handler) {
			return true;
		}

		public void onFilesetDownloadEnd(Fileset fileset, FilesetHandler handler) {
		}

		public InputStream getFilesetTemplateStream() {
			return null;
		}
	}
}

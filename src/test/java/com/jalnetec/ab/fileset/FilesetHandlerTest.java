/*
 * Builds a temporary directory holding one fileset named test/admin-en-US, with a config XML, a
 * five-byte icon and a .version file holding 3. One FilesetStub serves it for both fileset and
 * fileset-status requests. Tests download through FilesetHandler, read the stored copy back
 * through a separate handler, check config parsing and typed attributes, and use
 * FilesetStatusHandler to compare the stored version with the served one. Listener acts as
 * request, download, status and template listener at once, so one object records every result.
 * tearDown deletes the stored fileset through a fresh handler, closes the network and removes the
 * temporary tree, so no stored copy carries over to the next test.
 */
package com.jalnetec.ab.fileset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnetec.ab.StubNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.FilesetStub;

/**
 * A fileset downloaded from the stub server is stored and read back, through any handler, as
 * files and configuration elements; a status check marks a stored fileset outdated once the
 * server holds another version.
 */
public class FilesetHandlerTest {

	private StubNetwork     net;

	private File            data;

	private String          name;

	private FilesetProperty property;

	/**
	 * The bytes written as icon.png and later compared with what the store returns.
	 */
	private static final byte[] ICON = { 1, 2, 3, 4, 5 };

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550002");
		// The nanoTime suffix gives each run a separate directory under the system temp dir.
		data = new File(System.getProperty("java.io.tmpdir"), "fileset-test-" + System.nanoTime());
		name = "test/admin-en-US";
		File dir = new File(data, name);
		// mkdirs returns false if the directory already exists or cannot be made, so setUp fails
		// early in either case.
		assertTrue(dir.mkdirs());

		// the stub serves this as "config", packed as a TPS tree
		write(new File(dir, "config.xml"), ("<admin><map-config name=\"default\" zoom=\"uint:12\""
			+ " scale=\"float:1.5\"/></admin>").getBytes("UTF-8"));
		write(new File(dir, "icon.png"), ICON);
		// The served version; statusMarksOutdatedStoredFilesets later rewrites it to 4.
		write(new File(dir, ".version"), "3".getBytes("UTF-8"));

		// One stub instance answers both request names, so status replies reflect the same
		// directory that downloads read.
		FilesetStub stub = new FilesetStub(data);
		net.server.register("fileset", stub);
		net.server.register("fileset-status", stub);
		property = new FilesetProperty(name);
	}

	@After
	public void tearDown() throws Exception {
		handler(new Listener()).getFileset(property).delete();
		net.close();
		remove(data);
	}

	/**
	 * Depth first, because File.delete fails on a non-empty directory; listFiles returns null for
	 * a plain file, which ends the recursion there.
	 */
	private static void remove(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			remove(children[i]);
		}
		f.delete();
	}

	@Test
	public void downloadedFilesetIsStoredAndReadBack() throws Exception {

		// Before any download, the store holds zero files for this property.
		assertEquals(0, handler(new Listener()).getFileset(property).getFileCount());

		Listener listener = new Listener();
		handler(listener).startRequest(new FilesetParameters(new FilesetProperty[] { property }));
		assertTrue(listener.await());
		assertEquals(name, listener.downloaded.getProperty().getName());

		// another handler reads the same store
		Fileset fs = handler(new Listener()).getFileset(new FilesetProperty(name));
		// The stored fileset reports 2 files, although three files were written into the served
		// directory.
		assertEquals(2, fs.getFileCount());
		assertArrayEquals(ICON, fs.getFileData("icon.png"));
		// An unknown file name gives null rather than an exception, unlike getConfigData below.
		assertNull(fs.getFileData("missing.png"));

		// The name "config" with no extension, as the stub serves config.xml.
		ConfigElement config = fs.getConfigData("config");
		assertEquals("admin", config.getName());
		assertEquals(1, config.getElementCount());
		ConfigElement map = config.getElement("map-config");
		assertEquals("default", map.getString("name"));
		// The typed attribute values "uint:12" and "float:1.5" come back as int 12 and float 1.5,
		// with a float delta of 0.
		assertEquals(12, map.getInt("zoom"));
		assertEquals(1.5f, map.getFloat("scale"), 0f);
		assertFalse(map.hasAttribute("color"));
		// A missing attribute throws ConfigException, even though hasAttribute just above reports
		// false without throwing.
		try {
			map.getString("color");
			fail("a missing attribute must throw");
		}
		catch (ConfigException expected) {
		}
		try {
			fs.getConfigData("absent");
			fail("a missing file must throw");
		}
		catch (FilesetException expected) {
		}

		fs.delete();
		// After delete, the same Fileset object reports zero files.
		assertEquals(0, fs.getFileCount());
	}

	@Test
	public void statusMarksOutdatedStoredFilesets() throws Exception {

		// not stored yet: nothing to update, the caller downloads it as missing
		assertFalse(status().isUpdateRequired());

		Listener listener = new Listener();
		handler(listener).startRequest(new FilesetParameters(new FilesetProperty[] { property }));
		assertTrue(listener.await());
		// Right after the download, stored and served versions are both 3, so no update is needed.
		assertFalse(status().isUpdateRequired());

		// Only the served copy changes to version 4; the stored copy keeps 3, so the status check
		// now reports an update.
		write(new File(new File(data, name), ".version"), "4".getBytes("UTF-8"));
		assertTrue(status().isUpdateRequired());
	}

	@Test
	public void refusedFilesetIsNotStored() throws Exception {

		Listener listener = new Listener();
		// onFilesetDownloadStart returns this value; false declines the download while the request
		// itself still completes.
		listener.accept = false;
		handler(listener).startRequest(new FilesetParameters(new FilesetProperty[] { property }));
		assertTrue(listener.await());
		assertNull(listener.downloaded);
		// Nothing reached onFilesetDownloadEnd and the store stays empty.
		assertEquals(0, handler(new Listener()).getFileset(property).getFileCount());
	}

	/**
	 * Sends one property and returns the single property the status callback hands back, with its
	 * update flag set by the handler.
	 */
	private FilesetProperty status() throws Exception {

		Listener listener = new Listener();
		FilesetProperty p = new FilesetProperty(name);
		FilesetStatusHandler.getHandler(listener, listener, net.context).startRequest(
			new FilesetParameters(new FilesetProperty[] { p }));
		assertTrue(listener.await());
		assertEquals(1, listener.checked.length);
		return listener.checked[0];
	}

	private FilesetHandler handler(Listener listener) {
		// The same Listener is passed for both listener parameters of getHandler.
		return FilesetHandler.getHandler(listener, listener, net.context);
	}

	private static void write(File f, byte[] content) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
	}

	private static class Listener extends StubNetwork.Outcome implements FilesetListener,
		FilesetStatusListener, FilesetTemplateReader {

		/**
		 * True by default, so downloads are accepted unless a test clears it.
		 */
		boolean           accept = true;

		Fileset           downloaded;

		FilesetProperty[] checked;

		public boolean onFilesetDownloadStart(FilesetProperty property, FilesetHandler handler) {
			return accept;
		}

		public void onFilesetDownloadEnd(Fileset fileset, FilesetHandler handler) {
			downloaded = fileset;
		}

		public void onStatusUpdate(FilesetProperty[] properties, FilesetStatusHandler handler) {
			checked = properties;
		}

		public InputStream getFilesetTemplateStream() {
			return null;
		}
	}
}

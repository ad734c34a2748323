/*
 * Sets up a StubNetwork with search and fileset handlers. Before each test it downloads three
 * filesets whose names come from the config engine's numbers 1, 4 and 9, and after each test it
 * deletes them again. Searches answer asynchronously. The callback releases its latch on status 6
 * with a key, or on status 3, 5 or 0 without one, so a failed search shows up as a wrong key
 * rather than a wait until the ten-second limit.
 */
package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetParameters;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetTemplateReader;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.nb.data.POI;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.FilesetStub;
import stubserver.SearchStub;

/**
 * A business search command (8004) goes through CMDRouter to the business search controller,
 * which asks the server; the results are cached and the caller gets {0, KeyReply(key)}, then
 * pages them with 8012 (appended to the same entry). A search without results gives key -999.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchCommandTest {

	private StubNetwork net;

	private FilesetProperty[] filesets;

	/** Waits for the search result. */
	static class Callback implements UiEngine.UiCallBack {
		final CountDownLatch done = new CountDownLatch(1);
		int command;
		/**
		 * MIN_VALUE differs from -999 and from any cache key, so a search that ended without
		 * status 6 cannot pass a key check.
		 */
		int key = Integer.MIN_VALUE;

		public void onStatusChanged(int command, int status, Object[] result) {
			if (status == 6) {
				this.command = command;
				key = ((ISdkReply.KeyReply) result[1]).getKey();
				done.countDown();
			} else if (status == 3 || status == 5 || status == 0) {
				done.countDown();
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		UiEngine.getInstance(RuntimeEnvironment.getApplication());
		net = new StubNetwork("5550012");
		SearchStub.register(net.server);
		FilesetStub.register(net.server);
		// the search scheme comes from the categories fileset, the feature list from the language
		// and configuration filesets
		ConfigEngine config = UiEngine.getInstance().getConfigEngine();
		filesets = new FilesetProperty[] {
				new FilesetProperty(config.getFilesetName(1)),
				new FilesetProperty(config.getFilesetName(4)),
				new FilesetProperty(config.getFilesetName(9)) };
		Download download = new Download();
		FilesetHandler.getHandler(download, download, net.context).startRequest(
				new FilesetParameters(filesets));
		// Download serves as both listener and template reader, and its await is inherited from
		// StubNetwork.Outcome. Returning true from the start callback accepts each download.
		assertTrue(download.await());
	}

	/** Waits for the fileset download. */
	private static class Download extends StubNetwork.Outcome implements FilesetListener,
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

	@After
	public void tearDown() throws Exception {
		Download download = new Download();
		for (int i = 0; i < filesets.length; i++) {
			// A new handler is taken only to look up each downloaded fileset and delete it.
			FilesetHandler.getHandler(download, download, net.context).getFileset(filesets[i])
					.delete();
		}
		net.close();
	}

	private static SearchCondition near(String category) {
		SearchCondition sc = new SearchCondition();
		// The search is centred on these coordinates, with where set to 2.
		sc.setWhere(2);
		sc.setLatitude(33.6);
		sc.setLongitude(-117.7);
		sc.setCateCode(category);
		return sc;
	}

	private Callback search(int cmd, Object[] data) throws Exception {
		Callback cb = new Callback();
		UiEngine.getInstance().handleUiCmd(cmd, data, cb);
		assertTrue(cb.done.await(10, TimeUnit.SECONDS));
		return cb;
	}

	@Test
	public void searchResultIsCachedAndPaged() throws Exception {
		Callback cb = search(8004, new Object[] { near("AE") });
		assertEquals(8004, cb.command);
		CacheManager.ResultCacheInfo info = UiEngine.getInstance().getCacheManager().readCache(
				cb.key);
		int first = info.getResultData().size();
		assertTrue(first > 0);
		assertEquals("Main Street Diner", ((POI) info.getResultData().get(0)).getPlace().getName());

		if (info.hasMore()) {
			// Paging is checked only when the server reports more. 8012 takes the key as an
			// Integer, and its rows grow the same info object read earlier.
			Callback next = search(8012, new Object[] { Integer.valueOf(cb.key) });
			assertEquals(cb.key, next.key);
			assertTrue(info.getResultData().size() > first);
		}

		// An unknown category returns no rows, so the key is -999.
		Callback none = search(8004, new Object[] { near("NOSUCHCODE") });
		assertEquals(-999, none.key);
	}

}

package com.jalnetec.nb.navigation;

/**
 * Settings of the vector map tiles requested for navigation: zoom level, passes, cache size and
 * the prefetch limits, read from the preferences. The pending-tile cap starts unlimited (-1).
 */
public class VectorMapProperty {

	/** Lowest layer priority asked for. */
	public static final int MIN_PRIORITY = 1;

	/** Highest layer priority asked for. */
	public static final int MAX_PRIORITY = 7;

	/** Smallest layer scale asked for (0 = every scale). */
	public static final double MIN_SCALE = 0.0;

	private Preferences prefs;

	private int maxPendingTiles = -1;

	public VectorMapProperty(Preferences prefs) {
		this.prefs = prefs;
	}

	public int getTz() {
		return prefs.getrouteMapTz();
	}

	public int getPasses() {
		return prefs.getrouteMapPasses();
	}

	public int getMaxTiles() {
		return prefs.getmaxTileCache();
	}

	/**
	 * @return the most tiles that may wait for download; 0 or less means no limit
	 */
	public int getMaxPendingTiles() {
		return maxPendingTiles;
	}

	public void setMaxPendingTiles(int maxPendingTiles) {
		this.maxPendingTiles = maxPendingTiles;
	}

	public int getNum_prefetch_tiles_lc() {
		return prefs.getNumPrefetchTilesLC();
	}

	public int getNum_prefetch_tiles_sliding() {
		return prefs.getNumPrefetchTilesSliding();
	}

	public int getNum_prefetch_turnmap_maneuvers_dashboard_view() {
		return prefs.get_num_prefetch_turnmap_maneuvers_dashboard_view();
	}

	public int getNum_prefetch_turnmap_maneuvers_sliding_mode() {
		return prefs.get_num_prefetch_turnmap_maneuvers_sliding_mode();
	}
}

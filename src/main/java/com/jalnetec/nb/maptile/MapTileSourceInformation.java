/*
 * Describes one tile source: its URL, generation, projection and type, plus tile size, zoom range,
 * cache id, resolution and locale, which keep the defaults below unless the longest constructor
 * supplies them.
 */
package com.jalnetec.nb.maptile;

public class MapTileSourceInformation {

	private String url;
	private String generation;
	/**
	 * Every constructor overwrites this with its projection argument, null included.
	 */
	private String projection = "mercator";
	private String type;
	private int tile_size = 256;
	private int min_zoom =  0;
	private int max_zoom =  19;
	private int cache_id = 0;
	private String map_resolution = "160";
	private String map_locale = "en-US";
	private boolean internalSource;
	

	public MapTileSourceInformation(String tiletype, String url, String generation, String projection) {
		this(tiletype, url, generation, projection,false);
	}	
	
	public MapTileSourceInformation(String tiletype, String url, String generation, String projection, boolean internal) {
		super();
		this.url = url;
		this.generation = generation;
		this.projection = projection;
		this.internalSource = internal;
	    // "map" and "road" in any case, such as "Road", become TILE_TYPE_MAP ("base_map"); any
	    // other type, such as "satellite", is stored unchanged, and a null type stays null.
	    if("map".equalsIgnoreCase(tiletype) || "road".equalsIgnoreCase(tiletype)) {
	        this.type = MapTile.TILE_TYPE_MAP;
	    } else {
	        this.type = tiletype;
	    }     

	}
	
	public MapTileSourceInformation(String type, String url, String generation, String projection, boolean internal,
									 int min_zoom, int max_zoom, int cache_id,
									 String map_resolution, String map_locale, int tile_size) {
		// Delegates first so type normalization still applies, then overwrites the defaults with
		// the given values.
		this(type, url, generation, projection,internal);
		
		this.min_zoom = min_zoom;
		this.max_zoom = max_zoom;
		this.cache_id = cache_id;
		this.map_resolution = map_resolution;
		this.map_locale = map_locale;
		this.tile_size = tile_size;	
	}
	
	public String getGeneration() {
		return generation;
	}

	public String getProjection() {
		return projection;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public int getTileSize() {
		return tile_size;
	}

	public int getMinZoom() {
		return min_zoom;
	}

	public int getMaxZoom() {
		return max_zoom;
	}

	public int getCacheId() {
		return cache_id;
	}

	public String getMapResolution() {
		return map_resolution;
	}

	public String getMapLocale() {
		return map_locale;
	}

	public boolean isInternalSource() {
	    return internalSource;
	}
}

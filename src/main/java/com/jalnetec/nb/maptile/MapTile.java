/*
 * Describes one map tile to fetch or cache: its x, y and zoom position, tile type, size,
 * resolution and image format, plus optional route ids and colors, locale, version and the owning
 * handler. The constructor validates format and resolution against the constants declared here.
 * getMapKey builds a string key from position and display fields once and caches it. equals and
 * hashCode compare the same core fields, with equals also requiring the same handler object.
 */
package com.jalnetec.nb.maptile;

import com.jalnetec.nb.internal.network.HashUtil;

public class MapTile {

    public static final byte QALOG_MAPTILE_UNKNOWN = 100;
    
    public static final byte QALOG_MAPTILE_SUCCESSFUL = 0;
    
    public static final byte QALOG_MAPTILE_ERROR = 1;
    
    public static final byte QALOG_MAPTILE_TIMEOUT = 4;
    
    public static final byte QALOG_MAPTILE_UNKNOWNTYPE = 100; 
    
    public static final byte QALOG_MAPTILE_BASEMAP = 0;     
    
    public static final byte QALOG_MAPTILE_TRAFFIC = 1;
    
    public static final byte QALOG_MAPTILE_ROUTE = 2;
    
    public static final byte QALOG_MAPTILE_CREATED = 2;
    
    public static final byte QALOG_MAPTILE_BASEURL = 3;
    
    public static final byte QALOG_MAPTILE_DESTROYED = 3;
    
    public static final String FORMAT_PNG = "png";
    
    public static final String FORMAT_JPG = "jpg";
    
    public static final String FORMAT_GIF = "gif";
    
    public static final String RESOLUTION_LOW = "96";
    
    public static final String RESOLUTION_HIGH = "192";
    
    public static final String TILE_TYPE_MAP = "base_map";
    
    public static final String TILE_TYPE_SATELLITE = "satellite";
    
    public static final String TILE_TYPE_SATELLITE_HYBRID = "hybrid";
    
    public static final String TILE_TYPE_ROUTE = "route";
    
    public static final String TILE_TYPE_TRAFFIC = "traffic";
    
    static final String BASE_MAP_TILE_TYPE_ROAD = "road";
    
    static final String BASE_MAP_TILE_TYPE_MAP = "map";
    
    /**
     * Key separator; not every field in the key is separated by it, see buildKey.
     */
    private static final String SEP = "$";
    
    private int x;

    private int y;

    private int z;

    private String type;

    private float priority;

    private int size;

    private String resolution;

    private String format = FORMAT_PNG;
    
    private byte[] routeId;
    
    private byte[] routeId2;
    
    private String routeColor;
    
    private String routeColor2;
    
    private boolean fromCacheOnly;
    
    private String locale = "en-us";
    
    private String version;
    
    /**
     * Built lazily by getMapKey and never rebuilt afterwards.
     */
    private String mapKey;
    
    private MapTileHandler handler;

	
    public MapTile(int x, int y, int z, String type, float priority, int size,
					String resolution, String format, boolean fromCacheOnly) 
    {
		this(x, y, z, type, priority, size, resolution, format, null,
				fromCacheOnly);
	}

    public MapTile(int x, int y, int z, String type, float priority, int size, 
                    String resolution, String format, byte[] routeId, boolean fromCacheOnly) 
    {
        // Nulls are rejected first, so the checks below never see null; type is not otherwise
        // restricted, and priority and size are not checked.
        if (type == null || resolution == null || format == null) 
        {
            throw new IllegalArgumentException("Parameter cannot be null");
        }
        // Only FORMAT_PNG, FORMAT_JPG and FORMAT_GIF pass here, and only RESOLUTION_LOW and
        // RESOLUTION_HIGH pass the next check; anything else throws IllegalArgumentException.
        if(format != FORMAT_PNG && format != FORMAT_JPG && format != FORMAT_GIF)
        {
        	throw new IllegalArgumentException("Invalid format");
        }
        if(resolution != RESOLUTION_LOW && resolution != RESOLUTION_HIGH)
        {
        	throw new IllegalArgumentException("Invalid resolution");
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        this.priority = priority;
        this.size = size;
        this.resolution = resolution;
        this.format = format;
        // routeId may be null; the shorter constructor always passes null.
        this.routeId = routeId;
        this.fromCacheOnly = fromCacheOnly;
    }
    
    private String buildKey()
    {
        // Worked example: x 3, y 5, z 7, resolution "96", size 256, format "png", type "base_map"
        // give "3$5$796256png$base_map", since z, resolution, size and format are appended with no
        // separator between them.
        StringBuffer buff = new StringBuffer().append(x).append(SEP)
						.append(y).append(SEP).append(z).append(resolution)
						.append(size).append(format).append(SEP).append(type);
        // Route ids enter the key only for route tiles, each hex-encoded after its own separator;
        // version, locale, priority and colors never enter it.
        if(type == TILE_TYPE_ROUTE)
        {
        	if(routeId!=null)
        	{
        		buff.append(SEP).append(HashUtil.hexlify(routeId));
        	}
        	if(routeId2!=null)
        	{
        		buff.append(SEP).append(HashUtil.hexlify(routeId2));
        	}
        }
        return buff.toString();
    }
        
    
    public boolean equals(Object object) {
        boolean result = false;
        if (this == object)
            result = true;
        else if (object != null && object instanceof MapTile) {
            MapTile tile = (MapTile) object;
            // Route ids, priority, locale and version are not compared, and the handler must be
            // the very same object.
            result = (x == tile.getX() && y == tile.getY() && z == tile.getZ() && 
                    type.equals(tile.getType()) && size == tile.getSize() && resolution.equals(tile.getResolution()) 
                    && format.equals(tile.getFormat()) && handler == tile.handler);
        }
        return result;
    }

    public String getFormat() {
        return format;
    }
    
    public MapTileHandler getHandler()
    {
        return handler;
    }

    public String getLocale()
    {
        return locale;
    }
    
    public String getMapKey() {
    	// The key is cached on the first call, so setRouteId2 must be called before it for the
    	// second route id to appear in the key.
    	if (mapKey == null)
    	{
    		mapKey = buildKey();
    	}
        return  mapKey;
    }    

    public float getPriority() {
        return priority;
    }

    public String getResolution()
    {
        return resolution;
    }

    public String getRouteColor() {
        return this.routeColor;
    }

    public String getRouteColor2() {
        return this.routeColor2;
    }

    public byte[] getRouteId() {
        return this.routeId;
    }

    public byte[] getRouteId2() {
        return this.routeId2;
    }

    public int getSize()
    {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getVersion()
    {
        return version;
    }

    public int getX() {
        return x;
    }

    public int getY()
    {
        return y;
    }
    
    public int getZ() {
        return z;
    }

    public int hashCode() {
        // Uses the same fields as equals minus the handler, so tiles that are equal always get the
        // same hash.
        int result = z;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + size;
        result = 31 * result + type.hashCode();
        result = 31 * result + resolution.hashCode();
        result = 31 * result + format.hashCode();
        return result;
    }

    public boolean isFromCacheOnly()
    {
        return fromCacheOnly;
    }

    public void setFromCacheOnly(boolean fromCacheOnly)
    {
        this.fromCacheOnly = fromCacheOnly;
    }
    
    public void setHandler(MapTileHandler handler)
    {
        this.handler = handler;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public void setRouteColor(String routeColor) {
        this.routeColor = routeColor;
    }

    public void setRouteColor2(String routeColor2) {
        this.routeColor2 = routeColor2;
    }

    public void setRouteId2(byte[] routeId2) {
        this.routeId2 = routeId2;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }


}

/*
 * Reads the first "map-config" child of an "admin" element. Its own attributes become a
 * MapConfigInfo, "map-scales" becomes a list of MapScale, "zoom-to-levels" becomes a name-to-level
 * map, and "follow-me-zoom" becomes a list of speed and metres-per-pixel pairs. Any missing
 * required attribute turns into NimAppException code 1, so a reader that is built successfully has
 * every section it met fully read. Sections that are absent leave their fields null.
 */
package com.jalnetec.app.atlasbook.fileset;

import android.util.Log;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapConfigReader {

    /**
     * Inner rather than static classes, so each instance belongs to a reader instance.
     */
    public class MapConfigInfo {
        public int minZoom;

        public int maxZoom;

        public int trafficZoom;

        public int pedestrianZoom;

        public int tileSize;

        public int retryLimit;

        public String tripSummaryColor;

        public String currentColor;

        public String detourColor;
    }

    public class MapScale {
        public int level;

        public float mpp;

        public String name;

        MapScale(int level, float mpp, String name) {
            this.level = level;
            this.mpp = mpp;
            this.name = name;
        }
    }

    public class ZoomLevel {
        public float speed;

        public float mpp;

        ZoomLevel(float speed, float mpp) {
            this.speed = speed;
            this.mpp = mpp;
        }
    }

    /**
     * Stays null when "map-scales" is absent.
     */
    private List<MapScale> mapScaleList;

    /**
     * Stays null when "follow-me-zoom" is absent.
     */
    private List<ZoomLevel> zoomLevelList;

    /**
     * Null when "zoom-to-levels" is absent, which getZoom2LevelMap turns into an exception.
     */
    private HashMap<String, Integer> zoomLevelMap;

    private MapConfigInfo mapConfigInfo;

    public MapConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null) {
                    continue;
                }
                String name = e.getName().trim();
                if (name.equalsIgnoreCase("map-config")) {
                    parseMapConfig(e);
                    // Only the first map-config child is parsed.
                    break;
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    public List<MapScale> getMapScaleList() {
        return mapScaleList;
    }

    public List<ZoomLevel> getZoomLevelList() {
        return zoomLevelList;
    }

    /**
     * Unlike the other getters, this one throws code 1 instead of returning null.
     */
    public HashMap<String, Integer> getZoom2LevelMap() throws NimAppException {
        if (zoomLevelMap == null)
            throw new NimAppException(1, this);
        return zoomLevelMap;
    }

    public MapConfigInfo getMapConfigInfo() {
        return mapConfigInfo;
    }

    private void parseMapConfig(ConfigElement e) throws ConfigException {
        // The top-level attributes are read first, so a missing one aborts parsing before any
        // sub-section.
        constructMapConfig(e);
        for (int i = 0; i < e.getElementCount(); i++) {
            ConfigElement t = e.getElement(i);
            String name = t.getName().trim();
            if (name.equalsIgnoreCase("map-scales")) {
                ConfigElement map_scale = t;
                // A repeated section replaces the list built from the earlier one.
                mapScaleList = new ArrayList<MapScale>();
                int map_scale_count = map_scale.getElementCount();
                for (int count = 0; count < map_scale_count; count++) {
                    ConfigElement scale = map_scale.getElement(count);
                    int level = scale.getInt("level");
                    // mpp is not read from the config
                    Float mpp = 0.0f ;
                    String name_s = scale.getString("name");
                    // Every scale therefore carries an mpp of 0.
                    mapScaleList.add(new MapScale(level, mpp, name_s));
                }
            }
            else if (name.equalsIgnoreCase("zoom-to-levels")) {
                // All five keys are required; a missing one throws, and the constructor then
                // fails.
                zoomLevelMap = new HashMap<String, Integer>();
                ConfigElement zoom2lev = t;
                int addr = zoom2lev.getInt("addr");
                int city = zoom2lev.getInt("city");
                int state = zoom2lev.getInt("state");
                int postal = zoom2lev.getInt("postal");
                int def = zoom2lev.getInt("default");
                zoomLevelMap.put("addr", addr);
                zoomLevelMap.put("city", city);
                zoomLevelMap.put("state", state);
                zoomLevelMap.put("postal", postal);
                zoomLevelMap.put("default", def);
            }
            else if (name.equalsIgnoreCase("follow-me-zoom")) {
                ConfigElement zoom_level = t;
                zoomLevelList = new ArrayList<ZoomLevel>();
                int zoom_level_count = zoom_level.getElementCount();
                for (int count = 0; count < zoom_level_count; count++) {
                    ConfigElement zoom = zoom_level.getElement(count);
                    // Entries keep document order, and each needs both speed and mpp.
                    float speed = zoom.getFloat("speed");
                    float mpp = zoom.getFloat("mpp");
                    zoomLevelList.add(new ZoomLevel(speed, mpp));
                    Log.v("AdminConfig", speed + "," + mpp + ",");
                }
            }
        }
    }

    private void constructMapConfig(ConfigElement e) throws ConfigException {
        mapConfigInfo = new MapConfigInfo();
        mapConfigInfo.minZoom = e.getInt("min-zoom");
        mapConfigInfo.maxZoom = e.getInt("max-zoom");
        mapConfigInfo.trafficZoom = e.getInt("traffic-zoom");
        mapConfigInfo.pedestrianZoom = e.getInt("pedestrian-zoom");
        mapConfigInfo.tileSize = e.getInt("reference-tilesize");
        mapConfigInfo.retryLimit = e.getInt("retry-limit");
        mapConfigInfo.tripSummaryColor = e.getString("tripsum-color");
        mapConfigInfo.currentColor = e.getString("current-color");
        mapConfigInfo.detourColor = e.getString("detour-color");
    }
}

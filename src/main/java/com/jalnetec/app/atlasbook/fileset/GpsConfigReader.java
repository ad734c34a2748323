/*
 * Parses an "admin" config element into two maps keyed by each entry's "name" attribute: GPS
 * settings built from "gps-config" sections and five-slot PDE string arrays built from
 * "pde-config" sections. The constructor fills both maps, and the getters return the maps
 * themselves. Other children are ignored, and a root with any other name throws.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.pal.android.gps.GPSSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class GpsConfigReader {
    private HashMap<String, GPSSettings> gpsConfigMap;
    private HashMap<String, String[]> pdeConfigMap;

    public GpsConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            // A root not named "admin" is rejected with error code 0.
            throw new NimAppException(0, this);
        }
        gpsConfigMap = new HashMap<String, GPSSettings>();
        pdeConfigMap = new HashMap<String, String[]>();
        for (int i = 0; i < element.getElementCount(); i++) {
            ConfigElement e = element.getElement(i);
            if (e == null) {
                continue;
            }
            // Section names are trimmed and compared without case; several sections of the same
            // kind are merged into one map.
            String name = e.getName().trim();
            if (name.equalsIgnoreCase("gps-config")) {
                parseGpsConfig(e);
            }
            // Not an else branch, but a child name can match at most one of the two checks.
            if (name.equalsIgnoreCase("pde-config")) {
                parsePDEConfig(e);
            }
        }
    }

    public HashMap<String, GPSSettings> getGpsConfigMap() {
        return gpsConfigMap;
    }

    public HashMap<String, String[]> getPdeConfigMap() {
        return pdeConfigMap;
    }

    private void parseGpsConfig(ConfigElement gps_config) {
        // One catch covers the whole section: a bad entry stops parsing of the rest of that
        // section, while entries already stored remain.
        try {
            for (int i = 0; i < gps_config.getElementCount(); i++) {
                ConfigElement e = gps_config.getElement(i);
                String name = e.getString("name");
                GPSSettings settingTemp = new GPSSettings();
                String gpsProviders = e.getString("providerName");
                // The provider list is split on commas with no trimming; "gps,network" gives
                // ["gps", "network"], while "gps, network" keeps the leading space.
                String[] arr = gpsProviders.split(",");
                settingTemp.gpsProviderNames = new ArrayList<String>();
                for (int j = 0; j < arr.length; j++) {
                    settingTemp.gpsProviderNames.add(arr[j]);
                }
                settingTemp.mode = e.getString("mode");
                settingTemp.accuracy = e.getInt("acc");
                settingTemp.minFixTime = e.getInt("mintime");
                settingTemp.cycleTime = e.getInt("cycle");
                settingTemp.timeoutDuration = e.getInt("timeout");
                // An entry whose name is already stored replaces the earlier settings.
                gpsConfigMap.put(name, settingTemp);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parsePDEConfig(ConfigElement pde_config) {
        try {
            for (int i = 0; i < pde_config.getElementCount(); i++) {
                ConfigElement e = pde_config.getElement(i);
                String name = e.getString("name");
                // url, id, pass, sms-prefix, sms-appname; null when absent
                String[] pdeSetting = new String[5];
                pdeSetting[0] = e.hasAttribute("url") ? e.getString("url")
                        : null;
                pdeSetting[1] = e.hasAttribute("id") ? e.getString("id") : null;
                pdeSetting[2] = e.hasAttribute("pass") ? e.getString("pass")
                        : null;
                pdeSetting[3] = e.hasAttribute("sms-prefix") ? e
                        .getString("sms-prefix") : null;
                pdeSetting[4] = e.hasAttribute("sms-appname") ? e
                        .getString("sms-appname") : null;
                // Duplicate names replace earlier arrays, as in the GPS map.
                pdeConfigMap.put(name, pdeSetting);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

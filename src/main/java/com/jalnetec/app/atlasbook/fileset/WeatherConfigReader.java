/*
 * Turns each "item" child of a "weather" element into a map of six string attributes (code, desc
 * and four icon names), kept in document order. A wrong root name throws code 0, and a missing
 * attribute throws code 1.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeatherConfigReader {

    public WeatherConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("weather")) {
            throw new NimAppException(0, this);
        }
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null) {
                    continue;
                }
                String name = e.getName().trim();
                if (name.equalsIgnoreCase("item")) {
                    parseWeatherConfig(e);
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }

    }

    /**
     * Field initializers run before the constructor body even though this one is declared after
     * it, so the list exists when parseWeatherConfig adds to it.
     */
    private List<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

    public List<HashMap<String, String>> getWeatherList() {
        return itemList;
    }

    private void parseWeatherConfig(ConfigElement e) throws ConfigException {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("code", e.getString("code"));
        // Trimming these literals changes nothing; the key is "desc".
        item.put("desc".trim(), e.getString("desc".trim()));
        item.put("day_icon", e.getString("day_icon"));
        item.put("day_icon_big", e.getString("day_icon_big"));
        item.put("night_icon", e.getString("night_icon"));
        item.put("night_icon_big", e.getString("night_icon_big"));
        // The map is added only after all six attributes are read, so no partial item enters the
        // list.
        itemList.add(item);
    }
}

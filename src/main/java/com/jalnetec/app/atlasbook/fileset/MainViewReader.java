package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the main view settings from the "mainview" child of an "admin" element: the out-of-box
 * position ("lat", "lon") shown before the first fix, and the product tips ("text" of each "tip"
 * child, in order).
 */
public class MainViewReader {
    private float latitude;
    private float longitude;
    private List<String> productTips = new ArrayList<String>();

    public MainViewReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null || !e.getName().trim().equalsIgnoreCase("mainview")) {
                    continue;
                }
                latitude = e.getFloat("lat");
                longitude = e.getFloat("lon");
                for (int j = 0; j < e.getElementCount(); j++) {
                    ConfigElement tip = e.getElement(j);
                    if (tip.getName().trim().equalsIgnoreCase("tip")) {
                        productTips.add(tip.getString("text"));
                    }
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitute() {
        return longitude;
    }

    public List<String> getProductTips() {
        return productTips;
    }
}

/*
 * Reads "msvh" and "default-poi-count" from the first "nav-config" child of an "admin" element.
 * isValid is true only when both values were read, and otherwise the values stay 0.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

public class NavConfigReader {
    private boolean isValid = false;

    private float msvh;

    private int mNavCount;

    public NavConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        for (int i = 0; i < element.getElementCount(); i++) {
            ConfigElement e = element.getElement(i);
            if (e == null) {
                continue;
            }
            String name = e.getName().trim();
            if (name.equalsIgnoreCase("nav-config")) {
                // A ConfigException is only printed; if msvh was read but the count was not, msvh
                // keeps its value while isValid stays false.
                try {
                    msvh = e.getFloat("msvh");
                    mNavCount = e.getInt("default-poi-count");
                    isValid = true;
                }
                catch (ConfigException e1) {
                    e1.printStackTrace();
                }
                // The loop stops after the first nav-config, whether or not it parsed.
                break;
            }

        }

    }

    public boolean isValid() {
        return isValid;
    }

    public float getMsvh() {
        return msvh;
    }

    public int getNavPoiCount() {
        return mNavCount;
    }
}

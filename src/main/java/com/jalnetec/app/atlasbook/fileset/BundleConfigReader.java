package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the display titles of the purchasable bundles from the "bundles" child of an "admin"
 * element: each "bundle" child gives a "name" and its "title".
 */
public class BundleConfigReader {
    private Map<String, String> bundleList = new HashMap<String, String>();

    public BundleConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null || !e.getName().trim().equalsIgnoreCase("bundles")) {
                    continue;
                }
                for (int j = 0; j < e.getElementCount(); j++) {
                    ConfigElement bundle = e.getElement(j);
                    bundleList.put(bundle.getString("name"), bundle.getString("title"));
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    /**
     * @return bundle name to title
     */
    public Map<String, String> getBundleList() {
        return bundleList;
    }
}

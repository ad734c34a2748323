package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.util.NimAppException;

import java.util.Hashtable;

/**
 * Reads the application's default feature list. The "features" child of the configuration
 * fileset's "config" data (an "admin" element) lists each "feature" with its "code", "type",
 * default "status" (0 usable, 1 upgradable, 2 disabled) and "roaming" (1 when limited while
 * roaming); the "features" child of the language's "admin" element gives each code's "name".
 */
public class FeatureListReader {
    private Hashtable<String, AppFeature> featureList = new Hashtable<String, AppFeature>();

    public FeatureListReader(ConfigElement adminLocal, ConfigElement config) throws NimAppException {
        if (!adminLocal.getName().equals("admin") || !config.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        try {
            Hashtable<String, String> names = new Hashtable<String, String>();
            ConfigElement localFeatures = findChild(adminLocal, "features");
            if (localFeatures != null) {
                for (int i = 0; i < localFeatures.getElementCount(); i++) {
                    ConfigElement e = localFeatures.getElement(i);
                    names.put(e.getString("code"), e.getString("name"));
                }
            }
            ConfigElement features = findChild(config, "features");
            if (features != null) {
                for (int i = 0; i < features.getElementCount(); i++) {
                    ConfigElement e = features.getElement(i);
                    String code = e.getString("code");
                    AppFeature feature = new AppFeature(code, names.containsKey(code) ? names
                            .get(code) : code);
                    feature.setType(e.hasAttribute("type") ? e.getString("type") : "");
                    feature.setStatus((byte) (e.hasAttribute("status") ? e.getInt("status") : 0));
                    feature.setRoamingLimitation(e.hasAttribute("roaming") && e.getInt("roaming") == 1);
                    featureList.put(code, feature);
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    private ConfigElement findChild(ConfigElement element, String name) {
        for (int i = 0; i < element.getElementCount(); i++) {
            ConfigElement e = element.getElement(i);
            if (e != null && e.getName().trim().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }

    /**
     * @return feature code to feature
     */
    public Hashtable<String, AppFeature> getFeatureList() {
        return featureList;
    }
}

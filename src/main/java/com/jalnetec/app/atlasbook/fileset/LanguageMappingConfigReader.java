package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.HashMap;

/**
 * Reads the display names of the languages from the "language-mapping" child of an "admin"
 * element: each "language" child maps a "code" (e.g. "en-US") to its "name".
 */
public class LanguageMappingConfigReader {
    private HashMap<String, String> mapping = new HashMap<String, String>();

    public LanguageMappingConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null || !e.getName().trim().equalsIgnoreCase("language-mapping")) {
                    continue;
                }
                for (int j = 0; j < e.getElementCount(); j++) {
                    ConfigElement language = e.getElement(j);
                    mapping.put(language.getString("code"), language.getString("name"));
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    public HashMap<String, String> getMapping() {
        return mapping;
    }
}

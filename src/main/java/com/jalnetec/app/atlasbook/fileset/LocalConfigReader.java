/*
 * Fills a map with exactly two keys, "decimal-separator" and "time-separator", scanning every
 * "local-config" child of the "admin" element in order, so a later child overrides an earlier one
 * attribute by attribute.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.HashMap;

/**
 * Reads the number and time separators of the language from the "local-config" child of an
 * "admin" element (attributes "decimal-separator" and "time-separator"); a missing one reads as "".
 */
public class LocalConfigReader {
    private HashMap<String, String> localConfig = new HashMap<String, String>();

    public LocalConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            // A root not named exactly "admin" (case-sensitive, untrimmed) fails with code 0
            // before any key is seeded.
            throw new NimAppException(0, this);
        }
        localConfig.put("decimal-separator", "");
        localConfig.put("time-separator", "");
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                // Null children are skipped, and names match after trimming and ignoring case, so
                // " Local-Config" also counts.
                if (e == null || !e.getName().trim().equalsIgnoreCase("local-config")) {
                    continue;
                }
                // Each attribute is replaced on its own, so a child giving only "time-separator"
                // keeps the earlier decimal value.
                if (e.hasAttribute("decimal-separator")) {
                    localConfig.put("decimal-separator", e.getString("decimal-separator"));
                }
                if (e.hasAttribute("time-separator")) {
                    localConfig.put("time-separator", e.getString("time-separator"));
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    public HashMap<String, String> getLocalConfig() {
        return localConfig;
    }
}

package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the supported countries from the "countries" child of an "admin" element: each "country"
 * child gives a "code" and a display "name", in order; the "default" attribute names the default
 * country code.
 */
public class CountryConfigReader {
    private Map<String, String> supportCountryTable = new LinkedHashMap<String, String>();
    private List<String> supportCodeList = new ArrayList<String>();
    private String defaultCountryCode;

    public CountryConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null || !e.getName().trim().equalsIgnoreCase("countries")) {
                    continue;
                }
                if (e.hasAttribute("default")) {
                    defaultCountryCode = e.getString("default");
                }
                for (int j = 0; j < e.getElementCount(); j++) {
                    ConfigElement country = e.getElement(j);
                    String code = country.getString("code");
                    supportCountryTable.put(code, country.getString("name"));
                    supportCodeList.add(code);
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    /**
     * @return country code to display name, in fileset order
     */
    public Map<String, String> getSupportCountryTable() {
        return supportCountryTable;
    }

    public List<String> getSupportCodeList() {
        return supportCodeList;
    }

    /**
     * @return the default country code, or null when the fileset names none
     */
    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }
}

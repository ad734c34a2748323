package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the country formats from a "countries" element. Each "country" child has a "code", a
 * dialling "phone-code", a distance unit "metric" ("metric" or "imperial"), optionally a
 * "phone-format" of three separators joined by '|' (before the dialling code, after it, after
 * the area code), and "line" children whose "format" lists the address segment codes of one
 * address line, comma separated.
 */
public class CountriesConfigReader {
    private Hashtable<String, Vector<int[]>> formatsTable = new Hashtable<String, Vector<int[]>>();
    private Hashtable<String, String> metricTable = new Hashtable<String, String>();
    private Hashtable<String, String[]> phoneNumberFormatTable = new Hashtable<String, String[]>();
    private Hashtable<String, String> countryCodeTable = new Hashtable<String, String>();

    public CountriesConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("countries")) {
            throw new NimAppException(0, this);
        }
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null || !e.getName().trim().equalsIgnoreCase("country")) {
                    continue;
                }
                parseCountry(e);
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
        catch (NumberFormatException ne) {
            throw new NimAppException(1, this, ne);
        }
    }

    private void parseCountry(ConfigElement e) throws ConfigException {
        String code = e.getString("code");
        String phoneCode = e.getString("phone-code");
        countryCodeTable.put(code, phoneCode);
        metricTable.put(code, e.getString("metric"));
        if (e.hasAttribute("phone-format")) {
            // -1 keeps empty separators
            phoneNumberFormatTable.put(phoneCode, e.getString("phone-format").split("\\|", -1));
        }
        Vector<int[]> lines = new Vector<int[]>();
        for (int j = 0; j < e.getElementCount(); j++) {
            ConfigElement line = e.getElement(j);
            if (!line.getName().trim().equalsIgnoreCase("line")) {
                continue;
            }
            String[] segs = line.getString("format").split(",");
            int[] format = new int[segs.length];
            for (int k = 0; k < segs.length; k++) {
                format[k] = Integer.parseInt(segs[k].trim());
            }
            lines.add(format);
        }
        if (lines.size() > 0) {
            formatsTable.put(code, lines);
        }
    }

    /**
     * @return country code to address lines, each a list of segment codes
     */
    public Hashtable<String, Vector<int[]>> getFormatsTable() {
        return formatsTable;
    }

    /**
     * @return country code to distance unit
     */
    public Hashtable<String, String> getMetricTable() {
        return metricTable;
    }

    /**
     * @return dialling code to its three separators
     */
    public Hashtable<String, String[]> getPhoneNumberFormatTable() {
        return phoneNumberFormatTable;
    }

    /**
     * @return country code to dialling code
     */
    public Hashtable<String, String> getCountryCodeTable() {
        return countryCodeTable;
    }
}

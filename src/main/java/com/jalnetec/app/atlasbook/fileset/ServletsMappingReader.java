package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.Hashtable;

/**
 * Reads the servlet fallbacks from the "servlets-mapping" child of a "device" or "config"
 * element: each "servlet" child maps an "id" to its comma list of "servers" (e.g. "map,global").
 * The table is empty when the element has no mapping.
 */
public class ServletsMappingReader {
    private Hashtable<String, String> servletMappings = new Hashtable<String, String>();

    public ServletsMappingReader(ConfigElement element) throws NimAppException {
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null || !e.getName().trim().equalsIgnoreCase("servlets-mapping")) {
                    continue;
                }
                for (int j = 0; j < e.getElementCount(); j++) {
                    ConfigElement servlet = e.getElement(j);
                    servletMappings.put(servlet.getString("id"), servlet.getString("servers"));
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    public Hashtable<String, String> getServletMappings() {
        return servletMappings;
    }
}

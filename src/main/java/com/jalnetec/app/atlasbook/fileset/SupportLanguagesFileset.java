/*
 * Collects the "name" attribute of every non-null child of an "admin" element, in document order,
 * as the list of supported language codes. A child without a name makes construction fail with
 * code 1.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;

public class SupportLanguagesFileset {
    private ArrayList<String> supportLanguagesList;

    public SupportLanguagesFileset(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        try {
            supportLanguagesList = new ArrayList<String>();
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null) {
                    continue;
                }
                // Child element names are not checked, so every child adds an entry.
                String code = e.getString("name");
                supportLanguagesList.add(code);
            }
        }
        catch (ConfigException ce) {
            ce.printStackTrace();
            throw new NimAppException(1, this, ce);
        }
    }

    public ArrayList<String> getList() {
        return supportLanguagesList;
    }

}

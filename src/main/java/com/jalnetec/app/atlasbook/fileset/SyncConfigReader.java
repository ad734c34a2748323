package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

/**
 * Reads the period of the automatic sync, in milliseconds, from the "timer" attribute of the
 * "sync" child of a "device" or "admin" element; -1 when there is none.
 */
public class SyncConfigReader {
    private int syncTimer = -1;

    public SyncConfigReader(ConfigElement element) throws NimAppException {
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e != null && e.getName().trim().equalsIgnoreCase("sync")
                        && e.hasAttribute("timer")) {
                    syncTimer = e.getInt("timer");
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    public int getSyncTimer() {
        return syncTimer;
    }
}

package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the voice styles of each language from the "vstyle" data of the configuration fileset (an
 * "admin" element): each "voice" child has a "locale" (e.g. "en-US") and "style" children with a
 * display "name" and the "fileset" holding that voice (e.g. "en-us-female"); the first style is
 * the language's default.
 */
public class VoiceConfigReader {
    private Hashtable<String, VoiceConfig> voiceStyleTable = new Hashtable<String, VoiceConfig>();

    public VoiceConfigReader(ConfigElement element) throws NimAppException {
        if (!element.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        try {
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null || !e.getName().trim().equalsIgnoreCase("voice")) {
                    continue;
                }
                VoiceConfig config = new VoiceConfig();
                for (int j = 0; j < e.getElementCount(); j++) {
                    ConfigElement style = e.getElement(j);
                    config.voiceStyleList.add(new VoiceStyle(style.getString("name"), style
                            .getString("fileset")));
                }
                voiceStyleTable.put(e.getString("locale"), config);
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    /**
     * @return locale to its voice config
     */
    public Hashtable<String, VoiceConfig> getVoiceStyleTable() {
        return voiceStyleTable;
    }

    /**
     * The voice styles offered for one language.
     */
    public static class VoiceConfig {
        private List<VoiceStyle> voiceStyleList = new ArrayList<VoiceStyle>();

        public List<VoiceStyle> getVoiceStyleList() {
            return voiceStyleList;
        }
    }

    /**
     * One voice: the name shown and the fileset that holds it.
     */
    public static class VoiceStyle {
        private String displayName;
        private String fileSetName;

        VoiceStyle(String displayName, String fileSetName) {
            this.displayName = displayName;
            this.fileSetName = fileSetName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getFileSetName() {
            return fileSetName;
        }
    }
}

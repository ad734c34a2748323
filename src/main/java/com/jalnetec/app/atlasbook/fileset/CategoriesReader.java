package com.jalnetec.app.atlasbook.fileset;

import android.content.Context;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

/**
 * Reads a category tree from a categories fileset. The root element carries the search
 * "scheme", optionally the root's own "code", "name", "caption" and "icon", and the "default"
 * code used for an empty category code. Its "category" children (each with "code", "name",
 * optional "caption" and "icon", and "category" children of its own) form the POI tree; the
 * "category" children of its "event-types" child form the event type tree. Icons are files of the
 * fileset named by filesetName.
 */
public class CategoriesReader {
    private String scheme = "";
    private String defaultCode = "";
    private Category rootCategory;
    private Category eventTypeCategory;
    private String filesetName;

    public CategoriesReader(ConfigElement element, Context context, String filesetName)
            throws NimAppException {
        this.filesetName = filesetName;
        try {
            if (element.hasAttribute("scheme")) {
                scheme = element.getString("scheme");
            }
            if (element.hasAttribute("default")) {
                defaultCode = element.getString("default");
            }
            rootCategory = new Category(optional(element, "code", ""), optional(element, "name",
                    filesetName), optional(element, "caption", optional(element, "name", filesetName)),
                    optional(element, "icon", null), filesetName);
            eventTypeCategory = new Category("", "", "", null, filesetName);
            for (int i = 0; i < element.getElementCount(); i++) {
                ConfigElement e = element.getElement(i);
                if (e == null) {
                    continue;
                }
                String name = e.getName().trim();
                if (name.equalsIgnoreCase("category")) {
                    rootCategory.addCategory(parseCategory(e));
                } else if (name.equalsIgnoreCase("event-types")) {
                    for (int j = 0; j < e.getElementCount(); j++) {
                        eventTypeCategory.addCategory(parseCategory(e.getElement(j)));
                    }
                }
            }
        }
        catch (ConfigException ce) {
            throw new NimAppException(1, this, ce);
        }
    }

    private Category parseCategory(ConfigElement e) throws ConfigException {
        String name = e.getString("name");
        Category category = new Category(e.getString("code"), name, optional(e, "caption", name),
                optional(e, "icon", null), filesetName);
        for (int i = 0; i < e.getElementCount(); i++) {
            ConfigElement sub = e.getElement(i);
            if (sub.getName().trim().equalsIgnoreCase("category")) {
                category.addCategory(parseCategory(sub));
            }
        }
        return category;
    }

    private static String optional(ConfigElement e, String attr, String def) throws ConfigException {
        return e.hasAttribute(attr) ? e.getString(attr) : def;
    }

    public Category getRootCategory() {
        return rootCategory;
    }

    /**
     * @return the category named by the "default" code, else the root
     */
    public Category getDefaultCategory() {
        Category category = rootCategory.getCategoryByCode(defaultCode);
        return category == null ? rootCategory : category;
    }

    public Category getEventTypeCategory() {
        return eventTypeCategory;
    }

    public String getScheme() {
        return scheme;
    }
}

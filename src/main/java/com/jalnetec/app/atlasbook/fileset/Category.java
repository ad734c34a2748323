package com.jalnetec.app.atlasbook.fileset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.Nimlog;

import java.util.Vector;

/**
 * A POI or event category of the category tree: code, name, caption, icon (a file of the fileset
 * the tree was read from) and subcategories.
 */
public class Category {
    private String code = "";
    private String name = "";
    private String caption = "";
    private String iconName;
    private String filesetName;
    private Bitmap icon;
    private Category parent;
    private Vector<Category> subcategories = new Vector<Category>();

    public Category() {
    }

    Category(String code, String name, String caption, String iconName, String filesetName) {
        this.code = code;
        this.name = name;
        this.caption = caption;
        this.iconName = iconName;
        this.filesetName = filesetName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * @return the category above this one, or null for a root
     */
    public Category getParent() {
        return parent;
    }

    /**
     * The icon, read from the fileset on first use; null when the category has none.
     */
    public synchronized Bitmap getIcon() {
        if (icon == null && iconName != null && iconName.length() > 0 && filesetName != null) {
            try {
                Fileset fileset = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                        .getFileset(new FilesetProperty(filesetName));
                byte[] data = fileset.getFileData(iconName);
                fileset.clearCache();
                if (data != null) {
                    icon = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (FilesetException e) {
                Nimlog.e(this, "no icon " + iconName + ": " + e.getMessage());
            }
        }
        return icon;
    }

    public void addCategory(Category category) {
        category.parent = this;
        subcategories.addElement(category);
    }

    public Category getSubcategory(int i) {
        return subcategories.elementAt(i);
    }

    public int getSubcategoryCount() {
        return subcategories.size();
    }

    /**
     * @return this category or the first one beneath it with the code, or null
     */
    public Category getCategoryByCode(String code) {
        if (this.code.equals(code)) {
            return this;
        }
        for (int i = 0; i < subcategories.size(); i++) {
            Category found = subcategories.elementAt(i).getCategoryByCode(code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

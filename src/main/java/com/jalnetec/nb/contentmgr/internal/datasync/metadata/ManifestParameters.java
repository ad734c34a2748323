/*
 * Collects the WantedContent entries that a manifest request asks for, in the order they are
 * added, or takes a whole vector via setContents.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.nb.contentmgr.internal.WantedContent;

import java.util.Vector;

public class ManifestParameters {

    private Vector contents = new Vector();

    public void addContent(WantedContent content) {
        contents.addElement(content);
    }

    public Vector getContents() {
        return contents;
    }

    public void setContents(Vector contents) {
        this.contents = contents;
    }
}

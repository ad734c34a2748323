/*
 * Keeps FormattedText runs in the order they were added, for retrieval by index from 0 to
 * getFormattedTextCount()-1; an index outside that range throws.
 */
package com.jalnetec.nb.data;

import java.util.Vector;

/** This object represents a block of formatted text.
 */
public class FormattedTextBlock
{
    private Vector formattedTexts;

    public FormattedTextBlock() {
        this.formattedTexts = new Vector(1);
    }

    public void addFormattedText(FormattedText ft) {
        this.formattedTexts.addElement(ft);
    }

    public FormattedText getFormattedText(int i) throws IndexOutOfBoundsException {
        return (FormattedText)this.formattedTexts.elementAt(i);
    }

    public int getFormattedTextCount() {
        return this.formattedTexts.size();
    }

}

/*
 * Holds one styled run of text whose displayed string comes from a location, a phone number, route
 * options or plain text, along with a color, size, style and line-break flag. Each typed
 * constructor fills one source. getText() picks the first non-null source in the order location,
 * phone, route, text, and asks the client configuration to format the non-text ones. A font name
 * such as "LargeBold" can instead be parsed into a size and style by the two static parsers.
 */
package com.jalnetec.nb.data;

import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.navigation.RouteOptions;

public class FormattedText {

    /*=======================================================================
     * VARIABLES
     *=======================================================================*/

    public static final byte SMALL_SIZE = 1;

    public static final byte NORMAL_SIZE = 2;

    public static final byte LARGE_SIZE = 3;

    public static final byte BOLD_STYLE = 1;

    public static final byte NORMAL_STYLE = 2;

    public static final byte ITALIC_STYLE = 3;

    public static final String NEW_LINE = " ";

    private Location location;

    private String href;

    private RouteOptions routeSettings;

    private PhoneNumber phone;

    private String text;

    private int color;

    /**
     * These defaults apply to the no-argument constructor, where color starts at 0.
     */
    private byte fontSize = NORMAL_SIZE;

    private byte fontStyle = NORMAL_STYLE;

    private boolean newLine;

    /*=======================================================================
     * METHODS
     *=======================================================================*/

    public FormattedText() {
    }

    /**
     * Only the location source is set here, so getText() formats the location and ignores any text
     * set later.
     */
    public FormattedText(Location loc, int color, byte fontSize, byte fontStyle, boolean newline) {
        this.location = loc;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newline;
    }

    public FormattedText(PhoneNumber pn, int color, byte fontSize, byte fontStyle, boolean newline) {
        this.phone = pn;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newline;
    }

    public FormattedText(RouteOptions route, int color, byte fontSize, byte fontStyle, boolean newline) {
        this.routeSettings = route;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newline;
    }

    public FormattedText(String text, int color, byte fontSize, byte fontStyle, boolean newline) {
        this.text = text;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newline;
    }

    /**
     * Size and style are derived from the font name; for example, "Small Italic" gives SMALL_SIZE
     * and ITALIC_STYLE. A null name throws NullPointerException in toLowerCase().
     */
    public FormattedText(String text, int color, String font, boolean newline) {
        this.text = text;
        this.color = color;
        this.newLine = newline;
        this.fontSize = getFontSize(font);
        this.fontStyle = getFontStyle(font);
    }

    public static byte getFontSize(String fontName) {
        fontName = fontName.toLowerCase();

        byte ret = SMALL_SIZE;
        // Matching is a case-insensitive substring search, and "large" is tested before "small",
        // so "large-small" gives LARGE_SIZE. A name with neither, such as "arial", gives
        // NORMAL_SIZE.
        if (fontName.indexOf("large") > -1) {
            ret = LARGE_SIZE;
        } else if (fontName.indexOf("small") > -1) {
            ret = SMALL_SIZE;
        } else {
            ret = NORMAL_SIZE;
        }

        return ret;
    }

    public static byte getFontStyle(String fontName) {
        fontName = fontName.toLowerCase();

        byte ret = NORMAL_STYLE;
        // "bold" is tested before "italic", so "BoldItalic" gives BOLD_STYLE; a name with neither
        // gives NORMAL_STYLE.
        if (fontName.indexOf("bold") > -1) {
            ret = BOLD_STYLE;
        } else if (fontName.indexOf("italic") > -1) {
            ret = ITALIC_STYLE;
        } else {
            ret = NORMAL_STYLE;
        }

        return ret;
    }

    public int getColor() {
        return this.color;
    }

    public byte getFontSize() {
        return this.fontSize;
    }

    public byte getFontStyle() {
        return this.fontStyle;
    }

    public String getHref() {
        return this.href;
    }

    public Location getLocation() {
        return this.location;
    }

    public PhoneNumber getPhoneNumber() {
        return this.phone;
    }

    public RouteOptions getRouteSettings() {
        return this.routeSettings;
    }

    public String getText() {
        String ret;

        ret = this.text;
        // A set location overrides any text given by setText(); with no source set at all, the
        // result is null.
        if (this.location != null) {
            ret = NBInternal.getNBInternal().getClientConfig().formatLocation(this.location);
        } else if (this.phone != null) {
            ret = NBInternal.getNBInternal().getClientConfig().formatPhoneNum(this.phone);
        } else if (this.routeSettings != null) {
            ret = NBInternal.getNBInternal().getClientConfig().formatRouteSettings(this.routeSettings);
        }

        return ret;
    }

    public boolean isNewLine() {
        return this.newLine;
    }

    /**
     * Packs the channels as 0xRRGGBB with the top byte zero; for example, r 255, g 128 and b 0
     * give 0xFF8000. Each channel keeps only its low 8 bits, so 256 becomes 0.
     */
    public void setColor(int r, int g, int b) {
        int color = 0;
        color |= ((r & 0xFF) << 16);
        color |= ((g & 0xFF) << 8);
        color |= (b & 0xFF);
        this.color = color;
    }

    public void setFontSize(byte size) {
        this.fontSize = size;
    }

    public void setFontStyle(byte style) {
        this.fontStyle = style;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setNewLine(boolean newline) {
        this.newLine = newline;
    }

    public void setText(String text) {
        this.text = text;
    }

}

package com.jalnetec.nb.navigation;

/**
 * The enhanced-content frame (junction object or city model tiles) to draw for the current
 * position, kept in the navigation state. MapFrameDataImpl is the implementation.
 */
public interface MapFrameData {
}

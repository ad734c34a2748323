package com.jalnetec.nb.contentmgr;

/**
 * The enhanced content (city models, junctions, textures, realistic signs) a navigation session
 * draws from; given to the navigation controller.
 */
public interface EnhancedDataManager {
}

package com.jalnetec.nb.navigation;

/**
 * Turn map settings held by the preferences for the map views.
 */
public class TurnMapConfig {
}

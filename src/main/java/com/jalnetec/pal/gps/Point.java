package com.jalnetec.pal.gps;

/**
 * A plain latitude/longitude position (position type 1).
 */
public interface Point extends Position {
}

package com.jalnetec.nb.navigation;

/**
 * Parameters of a traffic update request for the running trip; the request takes everything else
 * from the trip itself.
 */
public class TrafficParameters {
}

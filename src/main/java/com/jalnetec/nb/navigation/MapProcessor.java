package com.jalnetec.nb.navigation;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.navigation.internal.EnhancedContentProcessor;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.TurnMapPrefetchProcessor;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.nb.vectormap.internal.VectorMapHandlerImpl;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * Map work of each fix: after a maneuver change (setPrefetchTurnMap) the turn-map tiles of the
 * coming maneuvers are queued, the enhanced-content regions are followed, and queued vector tiles
 * are requested when no tile request is running.
 */
public class MapProcessor extends NavProcessor {

	private boolean prefetchTurnMap;
	private TurnMapPrefetchProcessor turnMapPrefetch;
	private EnhancedContentProcessor enhancedContent;

	public MapProcessor(NavContext context) {
		super(context);
		enhancedContent = new EnhancedContentProcessor(context);
	}

	/**
	 * @param prefetch true to queue the turn-map tiles on the next fix
	 */
	public void setPrefetchTurnMap(boolean prefetch) {
		prefetchTurnMap = prefetch;
	}

	public void process(GPSPosition position, Trip trip, NavListener listener) throws NBException {
		super.process(position, trip, listener);
		VectorMapHandler handler = context.getVectorMapHandler();
		if (handler == null || trip.isStaticTrip())
			return;

		if (prefetchTurnMap && trip.getNavigationState().getCurrRoutePos().getClosestManeuver() != ITrip.MANEUVER_NONE) {
			if (turnMapPrefetch == null)
				turnMapPrefetch = new TurnMapPrefetchProcessor((VectorMapHandlerImpl) handler, context);
			turnMapPrefetch.process(trip, context);
			prefetchTurnMap = false;
		}

		enhancedContent.process(trip, context);

		if (!handler.isRequestInProgress()) {
			try {
				handler.startRequest();
			} catch (IllegalStateException e) {
				Debug.log("MapProcessor tile request " + e.getMessage(), Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_ERROR);
			}
		}
	}

	public void reset() {
		prefetchTurnMap = true;
	}

	public void destroy() {
		if (turnMapPrefetch != null) {
			turnMapPrefetch.destroy();
			turnMapPrefetch = null;
		}
		if (enhancedContent != null) {
			enhancedContent.destroy();
			enhancedContent = null;
		}
		super.destroy();
	}
}

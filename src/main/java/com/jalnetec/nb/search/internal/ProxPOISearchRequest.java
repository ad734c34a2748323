package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.analytics.internal.AnalyticsManager;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.data.DataPosition;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.data.TPSUtil;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.ForwardingRequest;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.pal.gps.Position;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.TPSAttribute;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * A proximity search query built from SearchParameters: position, search-filter, result count,
 * paging command and, for POI searches, the wanted extras and the route corridor. The request
 * name is given by the handler family. The reply goes unchanged to the listener; the parse
 * helpers here read the parts all searches share.
 */
public class ProxPOISearchRequest extends ForwardingRequest {

	private String type;

	private SearchParameters params;

	private int searchQueryID;

	public ProxPOISearchRequest(String type, SearchParameters params,
			IRequestListener listener) {
		super(listener);
		this.type = type;
		this.params = params;
		// The query is logged as an analytics search event when analytics are on; place events
		// of its POIs then name that event.
		if (NBInternal.getNBInternal().isEnabled(14)) {
			searchQueryID = AnalyticsManager.getManager().log(params);
		}
	}

	/**
	 * @return the id of the analytics search event of this query, 0 when none was logged
	 */
	public int getSearchQueryID() {
		return searchQueryID;
	}

	protected String getType() {
		return type;
	}

	public void loadTPSQuery(MutableTPSElement query) {
		if (params.getPosition() != null) {
			query.attach(DataPosition.buildTPS(params.getPosition()));
		}
		if (params.getScheme().length() > 0) {
			tpsstr.set(query, "scheme", params.getScheme());
		}
		tpsuint.set(query, "n", params.getDesiredResultCount());
		query.attach(TPSUtil.buildTPS(params.getSearchFilter()));

		MutableTPSElement iter = new MutableTPSElement("iter-command", query);
		switch (params.getIterationCommand()) {
		case SearchParameters.ITERATION_NEXT:
			tpsstr.set(iter, "command", "next");
			break;
		case SearchParameters.ITERATION_PREV:
			tpsstr.set(iter, "command", "prev");
			break;
		default:
			tpsstr.set(iter, "command", "start");
			break;
		}
		if (params.getIterationState() != null) {
			iter.setAttr("state", params.getIterationState());
		}

		if (params.getBoundaryTopLeft() != null
				&& params.getBoundaryBottomRight() != null) {
			MutableTPSElement box = new MutableTPSElement("box", query);
			addPoint(box, params.getBoundaryTopLeft());
			addPoint(box, params.getBoundaryBottomRight());
		}

		if (params instanceof POISearchParameters) {
			POISearchParameters p = (POISearchParameters) params;
			if (p.isWantSpellingSuggestion())
				new MutableTPSElement("want-spelling-suggestion", query);
			if (p.isWantPremiumPlacement())
				new MutableTPSElement("want-premium-placement", query);
			if (p.isWantEnhancedPOI())
				new MutableTPSElement("want-enhanced-pois", query);
			if (p.isWantFormattedText())
				new MutableTPSElement("want-formatted-text", query);
			if (p.getSortPreference() != null)
				tpsstr.set(query, "sort-by", p.getSortPreference());
			if (p.getRouteID() != null) {
				MutableTPSElement corridor = new MutableTPSElement("route-corridor", query);
				TPSAttribute.setByteArray(corridor, "route-id", p.getRouteID());
				tpsdouble.set(corridor, "distance", p.getDistance());
				tpsdouble.set(corridor, "width", p.getWidth());
			}
		}
	}

	private static void addPoint(MutableTPSElement parent, Position pos) {
		MutableTPSElement point = new MutableTPSElement("point", parent);
		tpsdouble.set(point, "lat", pos.getLatitude());
		tpsdouble.set(point, "lon", pos.getLongitude());
	}

	/**
	 * Reads paging state ("iter-result": state, "more" child), the spelling suggestion and the
	 * search event cookie into the result; the cookie is also kept on the parameters for the
	 * analytics search event.
	 */
	public void parseCommon(TPSElement reply, SearchResultBase result) {
		TPSElement iter = tpschild.getone(reply, "iter-result");
		if (iter != null) {
			result.setIterationState(iter.getAttr("state"));
			result.setHasMoreResults(tpschild.exists(iter, "more"));
		}
		result.setSpellingSuggestion(DataProxMatch.parseSuggestion(reply));
		if (result.getSearchEventCookie() == null) {
			result.setSearchEventCookie(DataProxMatch.parseCookie(reply,
					"search-event-cookie"));
		}
		params.setSearchEventCookie(result.getSearchEventCookie());
	}
}

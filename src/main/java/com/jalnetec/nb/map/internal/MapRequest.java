/*
 * Turns RasterMapParameters into a "map" query element and turns the server's reply into a
 * MapResultImpl. loadTPSQuery writes the image, style, route, POI, source point and optional flag
 * children onto the outgoing element. When the reply arrives, requestComplete builds the result
 * and only then forwards completion to its listener, which reads it through getResult. The other
 * callbacks run the NBRequest base handling first and then forward unchanged to the same listener.
 */
package com.jalnetec.nb.map.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.map.RasterMapParameters;
import com.jalnetec.nb.search.internal.POISearchResultImpl;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.TPSAttribute;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

public class MapRequest extends NBRequest
{

	private IRequestListener listener;
	private RasterMapParameters map;
	private MapResultImpl result;
	
	public MapRequest(RasterMapParameters map,IRequestListener listener)
	{
		super();
		
		this.map = map;
		this . listener = listener;
	}
	
	/**
	 * True only when the match has a place child that itself has a traffic-incident child; such
	 * matches become traffic incidents, all others local POIs.
	 */
	private boolean IsTrafficIndent(TPSElement elemMatch)
	{
		TPSElement place =tpschild.getone(elemMatch,"place");
        return place == null?false:(tpschild.getone(place,"traffic-incident")!=null);
	}

	/**
	 * Maps the numeric format to its query string: 1 gives "gif", 2 falls through to 3 so both
	 * give "bmp", and any other value, such as 0 or 7, keeps the "png" default.
	 */
	private String getFormatValue(int format)
    {
        String result = "png";

        switch (format)
        {
            case 1:
                result = "gif";
                break;

            case 2:
                
            case 3:
                
                result = "bmp";
                break;

            default:
                break;
        }
        return result;
    }

	public MapResultImpl getResult()
	{
		return result;
	}

	protected String getType()
	{
		return "map";
	}

	public void loadTPSQuery(MutableTPSElement t)
	{
		MutableTPSElement img = new MutableTPSElement("image");
        t.attach(img);
        tpsstr.set(img, "format", getFormatValue(map.getFormat()));
        tpsint.set(img, "height", map.getImageHeight());
        tpsint.set(img, "width", map.getImageWidth());
        
        // The dpi attribute is sent only for positive values, so zero or a negative value leaves
        // it out.
        if(map.getDPI() > 0){
            tpsint.set(img, "dpi", map.getDPI());
        }
     // Style
        MutableTPSElement style = new MutableTPSElement("map-style");
        t.attach(style);
        tpsstr.set(style, "scheme", map.getMapScheme());
        tpsstr.set(style, "legend", map.getScaleType());

        // Route info
        if (map.getRouteIds().size() > 0)
        {
            // Only the first two route ids are used: the first becomes route-id and the second, if
            // present, alt-route-id. A null first id sends no route data at all, even when a
            // second id exists.
            byte[] firstRouteId = null;
            byte[] secondRouteId = null;

            firstRouteId = (byte[])map.getRouteIds().elementAt(0);
            if (map.getRouteIds().size() > 1)
                secondRouteId = (byte[])map.getRouteIds().elementAt(1);
            
            if(firstRouteId != null)
            {
                //set alternate routeid if needed
                if(secondRouteId != null)
                {
                    TPSAttribute.setByteArray(style,"alt-route-id",secondRouteId);
                }
                TPSAttribute.setByteArray(style,"route-id",firstRouteId);
                // A maneuver number goes out only for a single route and only when it is not -1,
                // so with two routes it is dropped.
                if(secondRouteId == null && map.getManeuverNumber()!=-1)
                {
                    tpsint.set(style, "maneuver", map.getManeuverNumber());
                }
            }
        }
        // request of showing POI
        if (map.wantPOI())
        {
            MutableTPSElement wantPOIs = new MutableTPSElement("want-pois");
            t.attach(wantPOIs);
            tpsstr.set(wantPOIs, "poi-scheme", map.getPoiScheme());
        }
        // The map is always centered on a point source: the point holds latitude and longitude,
        // while scale and rotation sit on map-source itself.
        MutableTPSElement mapSource = new MutableTPSElement("map-source");
        t.attach(mapSource);
        tpsstr.set(mapSource, "variant", "point");
        MutableTPSElement point = new MutableTPSElement("point");
        mapSource.attach(point);
        tpsdouble.set(point, "lat", map.getLatitude());
        tpsdouble.set(point, "lon", map.getLongitude());
        tpsfloat.set(mapSource,"scale",map.getScale());
        tpsfloat.set(mapSource,"rotate",map.getRotation());
        
        // Both flags are empty elements: identify-center is added when an address is wanted and
        // want-traffic when traffic is wanted.
        if(map.wantAddress())t.attach(new MutableTPSElement("identify-center"));
        if(map.wantTraffic())t.attach(new MutableTPSElement("want-traffic"));
	}

	public void requestCancelled(Request reqt)
	{
		super.requestCancelled(reqt);
        listener.requestCancelled(reqt);
	}

	public void requestComplete(Request reqt, TPSElement elem)
	{
		// The result must be complete before the listener is called, since MapHandlerImpl reads it
		// through getResult inside its own requestComplete.
		result = new MapResultImpl();
        result.longitude = map.getLongitude();
        result.latitude = map.getLatitude();
        // hasTraffic records only whether a map-has-traffic child exists in the reply.
        result.hasTraffic = tpschild.exists(elem,"map-has-traffic");
        
        // The center location is set only when the reply has a locmatch with a location child;
        // otherwise it stays null.
        TPSElement loc = tpschild.getone(elem, "locmatch");
        if(loc!=null)
        {
        	TPSElement l = tpschild.getone(loc,"location");
        	if(l!=null)
        	{
        		DataLocation dl = new DataLocation(l);
        		result.location = dl.toLocation();
        	}
        }
        
        Vector trafficIncidents = new Vector();
        POISearchResultImpl sri = new POISearchResultImpl();
        // Each proxmatch child goes to exactly one collection; for example three matches, one with
        // a traffic incident, give one incident and two POIs.
        Enumeration e = elem.enumChildren("proxmatch");
        while(e.hasMoreElements())
        {
        	TPSElement child = (TPSElement) e.nextElement();
        	if(IsTrafficIndent(child))
        	{
        	    trafficIncidents.addElement(DataProxMatch.getTrafficPOI(child));
        	}
        	else
        	{
        		sri.addPOI(DataProxMatch.getLocalSearchPOI(child));
        	}
        }
        // With no incidents the field is left null rather than set to the empty vector.
        if(trafficIncidents.size() > 0)
        {
        	result.trafficIncidents= trafficIncidents;
        }
        result.searchInformation = sri;
        byte[] image = elem.getAttr("image");
        // Rotation and scale are read only along with a non-empty image; without one, image stays
        // null and both keep their 0 defaults.
        if(image != null && image.length > 0)
        {
        	result.image = image;
        	result.rotate = tpsfloat.get(elem,"rotate");
        	result.scale = tpsfloat.get(elem,"scale");
        }
        listener.requestComplete(reqt,elem);
	}

	public void requestError(Request reqt, NBException caught)
	{
		super.requestError(reqt,caught);
		listener.requestError(reqt,caught);
	}

	public void requestProgress(Request reqt, int nPercentComplete)
	{
		super.requestProgress(reqt, nPercentComplete);
		listener.requestProgress(reqt, nPercentComplete);
	}

	public void requestTimedOut(Request reqt)
	{
		super.requestTimedOut(reqt);
		listener.requestTimedOut(reqt);
	}
	
	/**
	 * Swaps the parameters used by the next loadTPSQuery and requestComplete; an earlier result
	 * stays until the next completion replaces it.
	 */
	public void reset(RasterMapParameters parameters)
	{
		this.map = parameters;
	}
}

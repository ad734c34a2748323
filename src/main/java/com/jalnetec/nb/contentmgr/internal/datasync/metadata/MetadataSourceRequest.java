/*
 * Sends a metadata-source query and parses the reply into a MetadataSourceInformation. The reply
 * holds a city summary display value, five tables of content sources indexed by data type, and
 * city information for city-model entries. loadTPSQuery writes language, screen and extended-maps
 * fields plus one wanted-content element per requested content. requestComplete walks the nested
 * content-source, url-args-template and metadata elements. It produces one ContentSource per
 * metadata element, then fills each city's texture size and version from the matching entry in
 * table 3. The parsed result is set before the callback goes on to the listener, and other
 * callbacks go to the base class first and then to the listener.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.contentmgr.EnhancedDataCityInformation;
import com.jalnetec.nb.contentmgr.internal.WantedContent;
import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.ProjectionParameters;
import com.jalnetec.nb.data.internal.ProjectionParametersImpl;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetadataSourceRequest extends NBRequest {

    private MetadataSourceParameters param;
    /**
     * Null until requestComplete runs; each completion replaces it.
     */
    private MetadataSourceInformation result;
    private IRequestListener listener;


    MetadataSourceRequest(MetadataSourceParameters params, IRequestListener l) {
        this.param = params;
        this.listener = l;
    }

    MetadataSourceInformation getResult() {
        return result;
    }

    protected String getType() {
        return "metadata-source";
    }

    /**
     * The language and the three screen values are sent when extended maps are wanted, or when the
     * client version reported by NBInternal is greater than 6. Otherwise they are left out.
     */
    public void loadTPSQuery(MutableTPSElement query) {
        if (param.isWantExtendedMaps() || NBInternal.getNBInternal().getClientVersion() > 6) {
            tpsstr.set(query, "language", param.getLang());
            tpsuint.set(query, "screen-width", param.getScreenWidth());
            tpsuint.set(query, "screen-height", param.getScreenHeight());
            tpsuint.set(query, "screen-resolution", param.getScreenResolution());
        }

        if (param.isWantExtendedMaps()) {
            // The element has no attributes. Its presence in the query is the whole signal.
            new MutableTPSElement("want-extended-maps", query);
        }

        MutableTPSElement wanted;
        Vector v = param.getContents();
        WantedContent wc;
        int size = v.size();
        // An empty content list is allowed here and simply adds no wanted-content elements. Each
        // element takes its country and type from the WantedContent, while dataset-id is always
        // written empty.
        for (int i = 0; i < size; i++) {
            wc = (WantedContent) v.elementAt(i);
            wanted = new MutableTPSElement("wanted-content", query);
            tpsstr.set(wanted, "country", wc.getCountry());
            tpsstr.set(wanted, "dataset-id", "");
            tpsstr.set(wanted, "type", WantedContent.getDataTypeString(wc.getDataType()));

        }

        if (BuildConfig.QA_LOGGING) {
            logRequest();
        }
    }

    public void requestCancelled(Request r) {
        super.requestCancelled(r);
        listener.requestCancelled(r);
    }

    /**
     * Builds result from the reply, then forwards the callback. Without any content-source
     * children, only the city summary display is set.
     */
    public void requestComplete(Request r, TPSElement te) {
        result = new MetadataSourceInformation();
        Enumeration etr;

        etr = te.enumChildren("content-source");

        TPSElement dis = tpschild.getone(te, "city-summary-display");
        if (dis != null) {
            result.setCitySummaryDisplay(tpsstr.getsafe(dis, "value"));
        }

        if (etr != null) {
            // There is one table per data type, index 0 to 4. Each table is handed to result
            // before any entry is parsed, and mapDataType below chooses which table gets each
            // entry.
            Hashtable[] h = new Hashtable[5];

            for (byte j = 0; j < 5; j++) {
                h[j] = new Hashtable();
                result.setContentSources(h[j], j);
            }
            
            Vector citiesIdOrder = new Vector();
            Hashtable cities = new Hashtable();

            while (etr.hasMoreElements()) {

                TPSElement child = (TPSElement) etr.nextElement();
                // The presence of an internal-source child is the flag; the element carries no
                // value.
                boolean is = tpschild.exists(child, "internal-source");


                TPSElement urlElement = tpschild.getone(child, "url");
                // Defaults to empty when there is no url element.
                String baseUrl = "";
                if (urlElement != null) {
                    baseUrl = tpsstr.getsafe(urlElement, "value");
                }

                // All content-source fields are read before the template loop, because child is
                // reused below for inner elements.
                String gen = tpsstr.getsafe(child, "gen");
                String cty = tpsstr.getsafe(child, "country");
                String protn = tpsstr.getsafe(child, "projection");
                Enumeration argsEtr = child.enumChildren("url-args-template");
                String type = "";
                int tileSize = 0;
                int minZoom = 0;
                int maxZoom = 0;
                int cacheId = 0;
                String template = "";
                String id = "";
                int size = 0;


                if (argsEtr != null) {
                    while (argsEtr.hasMoreElements()) {
                        // The type, template, tile size, zoom range and cache id read here are
                        // shared by every metadata element inside this template.
                        child = (TPSElement) argsEtr.nextElement();
                        type = tpsstr.getsafe(child, "type");
                        template = tpsstr.getsafe(child, "template");
                        tileSize = (int) tpsuint.get(child, "tile-size");
                        minZoom = (int) tpsuint.get(child, "min-zoom");
                        maxZoom = (int) tpsuint.get(child, "max-zoom");
                        cacheId = (int) tpsuint.get(child, "cache-id");

                        Enumeration metaData = child.enumChildren("metadata");

                        if (metaData != null) {
                            while (metaData.hasMoreElements()) {
                                child = (TPSElement) metaData.nextElement();
                                // Each metadata element gets its own Metadata, UrlArgTemplate and
                                // ContentSource. For example, a source with two templates holding
                                // three metadata each yields six ContentSource entries.
                                MetadataSourceInformation.Metadata metadata = new MetadataSourceInformation.Metadata();
                                id = tpsstr.get(child, "id");
                                size = (int) tpsuint.get(child, "size");
                                String displayName = tpsstr.getsafe(child, "display-name");
                                String manifestVersion = tpsstr.get(child, "manifest-version");
                                TPSElement box = tpschild.getone(child, "box");
                                if (box != null) {
                                    Enumeration p = box.enumChildren("point");
                                    if (p != null) {
                                        while (p.hasMoreElements()) {
                                            TPSElement point = (TPSElement) p.nextElement();
                                            // A point goes to corner 1 while corner 1's latitude
                                            // still reads 0; after that, every point goes to
                                            // corner 2. For example, points at latitudes 40, 41
                                            // and 42 set corner 1 to 40, then corner 2 to 41, then
                                            // corner 2 again to 42.
                                            if (metadata.getPoint1Lat() == 0) {
                                                //first point
                                                double x = tpsdouble.get(point,"lat");
                                                double y = tpsdouble.get(point,"lon");
                                                metadata.setPoint1(x, y);
                                            } else {
                                                //second point
                                                double x = tpsdouble.get(point,"lat");
                                                double y = tpsdouble.get(point,"lon");
                                                metadata.setPoint2(x, y);
                                            }
                                        }
                                    }
                                }

                                TPSElement projinfo =
                                    tpschild.getone(child, "projection-parameters");
                                if(projinfo != null) {
                                    // Projection parameters are always built as
                                    // transverse-mercator from this element's contents.
                                    ProjectionParametersImpl pp =
                                        new ProjectionParametersImpl("transverse-mercator", projinfo);
                                    metadata.setProjectionParameters(pp);
                                }

                                // Like internal-source, force-delete is a presence flag and is
                                // never set back to false.
                                if(tpschild.exists(child, "force-delete"))
                                    metadata.setForceDelete(true);
                                
                                metadata.setId(id);
                                metadata.setSize(size);
                                metadata.setDisplayName(displayName);
                                metadata.setManifestVersion(manifestVersion);

                                MetadataSourceInformation.UrlArgTemplate urlArgTemplate = new MetadataSourceInformation.UrlArgTemplate();
                                urlArgTemplate.setType(type);
                                urlArgTemplate.setTemplate(template);
                                urlArgTemplate.setTileSize(tileSize);
                                urlArgTemplate.setMinZoom(minZoom);
                                urlArgTemplate.setMaxZoom(maxZoom);
                                urlArgTemplate.setCacheId(cacheId);
                                urlArgTemplate.setMetadata(metadata);

                                MetadataSourceInformation.ContentSource contentSource = new MetadataSourceInformation.ContentSource();
                                contentSource.setInternalSource(is);
                                contentSource.setBaseUrl(baseUrl);
                                contentSource.setGen(gen);
                                contentSource.setCountry(cty);
                                contentSource.setProjection(protn);
                                contentSource.setUrlArgTemplate(urlArgTemplate);

                                // The template's type string selects the table. Within a table, a
                                // later entry with the same metadata id replaces the earlier one.
                                byte index = WantedContent.mapDataType(type);

                                contentSource.setDataType(index);
                                h[index].put(metadata.getId(), contentSource);

                                // city model data: build the city's bounding box and centre
                                if (index == 0) {
                                    // The centre is the midpoint of the two corners. For example,
                                    // corners (40, -74) and (42, -72) give a centre of (41, -73).
                                    Box box2 = new Box(new GPSPoint(metadata.getPoint1Lat(), metadata.getPoint1Lon()), new GPSPoint(metadata.getPoint2Lat(), metadata.getPoint2Lon()));
                                    GPSPoint gps = new GPSPoint((metadata.getPoint1Lat()+ metadata.getPoint2Lat())/2 , (metadata.getPoint1Lon() + metadata.getPoint2Lon())/2);
                                    EnhancedDataCityInformation cityInfo = new EnhancedDataCityInformation(metadata.getId(),
                                                                                                           metadata.getManifestVersion(),
                                                                                                           metadata.getSize(),
                                                                                                           metadata.getDisplayName(),
                                                                                                           box2,
                                                                                                           gps);
                                    // citiesIdOrder keeps the order in which cities arrive, since
                                    // the Hashtable has no order. A repeated id would appear twice
                                    // in the order but only once in the map.
                                    citiesIdOrder.addElement(cityInfo.getCityID());
                                    cities.put(cityInfo.getCityID(), cityInfo);
                                }
                            }
                        }

                    }

                }
            }
            // The order array is built only after every content source has been parsed.
            String[] cityIds = new String[citiesIdOrder.size()];
            citiesIdOrder.copyInto(cityIds);
            
            result.setCityOrder(cityIds);
            EnhancedDataCityInformation tempCityInfo = null; 
            MetadataSourceInformation.Metadata tempMetadata = null;
            MetadataSourceInformation.ContentSource tempContentSource = null;
            for (int i = 0; i < cityIds.length; i++) {
                String cityId = cityIds[i];
                // Expects every city id to also have an entry in table 3. That entry's size and
                // manifest version become the city's texture size and texture version.
                tempCityInfo = (EnhancedDataCityInformation) cities.get(cityId);
                // texture data for the same city
                tempContentSource = (MetadataSourceInformation.ContentSource) h[3].get(cityId);
                tempMetadata = tempContentSource.getUrlArgTemplate().getMetadata();
                tempCityInfo.setTextureDataSize(tempMetadata.getSize());
                tempCityInfo.setTextureVersion(tempMetadata.getManifestVersion());
            }

            result.setCityList(cities);
        }

        if (BuildConfig.QA_LOGGING) {
            logReply();
        }

        // Forwarded last, so the handler's getResult call sees the finished result.
        listener.requestComplete(r, te);
    }

    public void requestError(Request r, NBException ne) {
        super.requestError(r, ne);
        listener.requestError(r, ne);
    }

    public void requestProgress(Request r, int pg) {
        super.requestProgress(r, pg);
        listener.requestProgress(r, pg);
    }

    public void requestTimedOut(Request r) {
        super.requestTimedOut(r);
        listener.requestTimedOut(r);
    }

    /**
     * Logs language, content count, the extended-maps flag and the screen values, then each
     * non-null wanted content tagged as a metadata-source request.
     */
    private void logRequest() {
        if (param != null && param.getContents() != null) {
            Vector contents = param.getContents();
            NBQALogger.logMetadataSourceRequest(param.getLang(),
                                                contents.size(),
                                                param.isWantExtendedMaps(),
                                                param.getScreenWidth(),
                                                param.getScreenHeight(),
                                                param.getScreenResolution());
            if (contents != null) {
                for ( Enumeration e = contents.elements();e.hasMoreElements(); ) {
                    WantedContent wantedContent = (WantedContent)e.nextElement();
                    if (wantedContent != null) {
                        wantedContent.logWantedContent(NBQALogger.WANTED_CONTENT_REQUEST_METADATA_SOURCE);
                    }
                }
            }
        }

    }

    /**
     * For each of the five type tables, logs every content source that has a URL template. It logs
     * the summary display, base URL, projection and a fixed count of 1. When metadata and
     * projection parameters are also present, it logs the template, cache id, metadata fields,
     * corners and projection values. Entries come out in Hashtable order, which is not fixed.
     */
    private void logReply() {
        if (result != null) {
            for (byte type = 0 ; type<5; type++) {
                Enumeration f= result.getContentSources(type).elements();
                while (f.hasMoreElements()) {
                    MetadataSourceInformation.ContentSource contentSource =
                        (MetadataSourceInformation.ContentSource)f.nextElement();
                    if (contentSource == null || contentSource.getUrlArgTemplate() == null) {
                        continue;
                    }

                    MetadataSourceInformation.UrlArgTemplate urlArgTemplate = contentSource.getUrlArgTemplate();
                    NBQALogger.logMetadataSourceResponse(result.getCitySummaryDisplay(),
                                       contentSource.getBaseUrl(),
                                       NBQALogger.convertProjectionTypeString(contentSource.getProjection()),
                                       1);

                    // The source line is already logged at this point; only the template details
                    // are skipped.
                    if (urlArgTemplate == null || urlArgTemplate.getMetadata() == null)
                        continue;

                    byte contentType = NBQALogger.convertContentTypeString(urlArgTemplate.getType());
                    MetadataSourceInformation.Metadata metadata = urlArgTemplate.getMetadata();
                    if (metadata == null || metadata.getProjectionParameters() == null)
                        continue;

                    ProjectionParameters projectionParameters = metadata.getProjectionParameters();

                    NBQALogger.logMetadataSourceTemplate(contentType,
                                       urlArgTemplate.getTemplate(),
                                       urlArgTemplate.getCacheId(),
                                       metadata.getId(),
                                       metadata.getManifestVersion(),
                                       metadata.getSize(),
                                       metadata.getDisplayName(),
                                       metadata.getPoint1Lat(),
                                       metadata.getPoint1Lon(),
                                       metadata.getPoint2Lat(),
                                       metadata.getPoint2Lon(),
                                       projectionParameters != null ? NBQALogger.convertProjectionDatumTypeString(projectionParameters.getDatum()) : NBQALogger.PROJECTION_DATUM_UNDEFINED,
                                       projectionParameters != null ? projectionParameters.getFalseEasting() : 0.0,
                                       projectionParameters != null ? projectionParameters.getFalseNorthing() : 0.0,
                                       projectionParameters != null ? projectionParameters.getOriginLat() : -999.0,
                                       projectionParameters != null ? projectionParameters.getOriginLon() : -999.0,
                                       projectionParameters != null ? projectionParameters.getScaleFactor() : 0.0,
                                       projectionParameters != null ? projectionParameters.getZOffset() : 0.0);

                }
            }

        }

    }


}

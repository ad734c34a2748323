/*
 * Sends a metadata-manifest query that lists the wanted contents, and turns the reply into a
 * ManifestInformation holding city-model datasets and their content details. loadTPSQuery fills
 * the outgoing query from the ManifestParameters. When the reply arrives, requestComplete builds
 * result before it forwards the callback, so the listener can call getResult from inside its own
 * requestComplete. Cancel, error, progress and timeout callbacks go first to the NBRequest base
 * class and then to the listener. QA logging of the request and the reply runs only when the build
 * enables it.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.contentmgr.internal.WantedContent;
import com.jalnetec.nb.debug.NBQALogger;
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

public class ManifestRequest extends NBRequest
{

    private ManifestParameters param;
    /**
     * Null until requestComplete runs; each completion replaces it with a freshly parsed object.
     */
    private ManifestInformation result;
    /**
     * Gets every callback after this request has handled it, typically the handler that started
     * the request.
     */
    private IRequestListener listener;


    ManifestRequest(ManifestParameters param, IRequestListener listener)
    {
        this.param = param;
        this.listener = listener;
    }

    ManifestInformation getResult()
    {
        return result;
    }

    protected String getType()
    {
        return "metadata-manifest";
    }

    /**
     * Adds one "wanted-content" child per WantedContent, in vector order. Each child carries
     * country, dataset-id and the type as a string. For example, two entries produce two children.
     */
    public void loadTPSQuery(MutableTPSElement query)
    {
        Vector contents = param.getContents();
        int size = contents.size();
        // An empty content list is rejected here, before any child is added to the query.
        if (size < 1)
            throw new IllegalArgumentException("Must have at least one");

        WantedContent wc;
        MutableTPSElement wanted;

        for (int i = 0; i < size; i++)
        {
            wc = (WantedContent)contents.elementAt(i);

            // The element is created with query as its parent and is not added anywhere else.
            wanted = new MutableTPSElement(
                "wanted-content", query);

            tpsstr.set(wanted, "country",
                wc.getCountry());
            tpsstr.set(wanted, "dataset-id",
                       wc.getDataSetId());
            tpsstr.set(wanted, "type",
                       WantedContent.getDataTypeString(wc.getDataType()));
        }

        // Logging runs after the loop, so it describes the same contents that were just written.
        if (BuildConfig.QA_LOGGING) {
            logRequest();
        }

    }

    public void requestCancelled(Request r)
    {
        super.requestCancelled(r);
        listener.requestCancelled(r);
    }

    /**
     * Parses the reply into a new ManifestInformation, then forwards the callback. A dataset is
     * kept only if it has a non-null id, its type is "city models" and it has at least one
     * content-details child. Each detail takes file id, trimmed version, size and up to two box
     * corners.
     */
    public void requestComplete(Request r, TPSElement response)
    {


        result = new ManifestInformation();
            Enumeration etr =
                response.enumChildren("dataset");

            // A reply with no dataset children leaves result as an empty ManifestInformation.
            if (etr != null)
            while(etr.hasMoreElements()) {
                ManifestInformation.Dataset dst;
                TPSElement te = (TPSElement) etr.nextElement();
                dst = new ManifestInformation.Dataset();
                String id = tpsstr.get(te, "dataset-id");
                // The id is read with get and the type with getsafe; the id must be non-null for
                // the dataset to be used below.
                String type  = tpsstr.getsafe(te, "type");

                dst.setDataSetId(id);

                // The type is compared ignoring case, so "City Models" also matches. Datasets of
                // any other type are skipped entirely and never reach result.
                if(id!= null  &&
                   "city models".equalsIgnoreCase(type)) {
                    dst.setType((byte) 0);

                    Enumeration etb =
                        te.enumChildren("content-details");
                    ManifestInformation.ContentDetail cd = null;
                    if (etb != null)
                        while (etb.hasMoreElements()) {
                        TPSElement el = (TPSElement) etb.nextElement();
                        // The detail is attached to the dataset before its fields are set. cd also
                        // records that at least one detail was seen, which the check after the
                        // loop depends on.
                        cd = new ManifestInformation.ContentDetail();
                        dst.addContentDetails(cd);

                        String fileId = tpsstr.getsafe(el, "file-id");
                        cd.setFileId(fileId);
                        String version = tpsstr.getsafe(el, "version");
                        cd.setVersion(version.trim());
                        // The unsigned size value is narrowed to int to fit setSize.
                        int size = (int)tpsuint.get(el, "size");
                        cd.setSize(size);

                        TPSElement box = tpschild.getone(el, "box");
                        Enumeration p;

                        // Without a box element, the detail keeps whatever corner values
                        // ContentDetail starts with.
                        if(box != null) {
                            p = box.enumChildren("point");
                            int counter = 0;

                            if(p!=null)
                            while (p.hasMoreElements()) {
                                TPSElement point = (TPSElement) p.nextElement();
                                // Only the first two points are used: counter 0 sets corner 1 and
                                // counter 1 sets corner 2. A third or later point is counted but
                                // ignored.
                                if (counter == 0) {
                                    //first point
                                    cd.setPoint1(tpsdouble.get(point, "lat"),
                                                 tpsdouble.get(point, "lon"));
                                }
                                else if (counter == 1){
                                    //second point
                                    cd.setPoint2(tpsdouble.get(point, "lat"),
                                                 tpsdouble.get(point, "lon"));

                                }
                                counter++;
                            }
                        }
                    }

                    // The dataset is added under its id only if the loop created a detail. For
                    // example, a "city models" dataset with zero content-details is dropped, while
                    // one with three details is stored with all three. A second dataset with the
                    // same id replaces the first in the table.
                    if(cd!= null) {
                        result.addDataset(id, dst);
                    }
                }
            }

        if (BuildConfig.QA_LOGGING) {
            logReply();
        }

        // Forwarded last, so that result and the QA log are complete when the listener reacts.
        listener.requestComplete(r, response);
    }

    public void requestError(Request r, NBException e)
    {
        super.requestError(r, e);
        listener.requestError(r, e);
    }

    public void requestProgress(Request r, int quan)
    {
        super.requestProgress(r, quan);
        listener.requestProgress(r, quan);
    }

    public void requestTimedOut(Request r)
    {
        super.requestTimedOut(r);
        listener.requestTimedOut(r);
    }

    /**
     * Logs the number of wanted contents, then each non-null entry tagged as a manifest request.
     */
    private void logRequest() {
        if (param != null && param.getContents() != null) {
            Vector v = param.getContents();
            NBQALogger.logManifestRequest(v.size());
            if (v != null) {
                for(Enumeration e = v.elements(); e.hasMoreElements();) {
                    WantedContent wantedContent = (WantedContent)e.nextElement();
                    if (wantedContent != null) {
                        wantedContent.logWantedContent(NBQALogger.WANTED_CONTENT_REQUEST_MANIFEST);
                    }
                }
            }

        }

    }

    /**
     * For every stored dataset with at least one detail, logs its id, the detail count, and the
     * file id and both corners of the first and last details. When there is a single detail, first
     * and last are the same element. Hashtable keys come back in no fixed order, so datasets
     * appear in that order too.
     */
    private void logReply() {
        if (result != null) {
            Hashtable datasets = result.getDatasets();
            if (datasets != null) {
                for(Enumeration e = datasets.keys(); e.hasMoreElements();) {
                    String datasetId = (String) e.nextElement();
                    ManifestInformation.Dataset dataset = (ManifestInformation.Dataset)datasets.get(datasetId);
                    if (datasetId == null || dataset == null) {
                        continue;
                    }
                    Vector contentDetails = dataset.getContentDetails();
                    if (contentDetails == null || contentDetails.size() == 0) {
                        continue;
                    }
                    ManifestInformation.ContentDetail firstElement =
                        (ManifestInformation.ContentDetail)contentDetails.firstElement();
                    ManifestInformation.ContentDetail lastElement =
                        (ManifestInformation.ContentDetail)contentDetails.lastElement();
                    if (firstElement == null || lastElement == null) {
                        continue;
                    }

                    NBQALogger.logManifestResponse(datasetId,
                                                   contentDetails.size(),
                                                   firstElement.getFileId(),
                                                   firstElement.getPoint1Lat(),
                                                   firstElement.getPoint1Lon(),
                                                   firstElement.getPoint2Lat(),
                                                   firstElement.getPoint2Lon(),
                                                   lastElement.getFileId(),
                                                   lastElement.getPoint1Lat(),
                                                   lastElement.getPoint1Lon(),
                                                   lastElement.getPoint2Lat(),
                                                   lastElement.getPoint2Lon());

                    // The verbose build adds one line per non-null detail, with version and
                    // corners.
                    if (BuildConfig.QA_LOGGING_VERBOSE) {
                        Vector allElements = dataset.getContentDetails();
                        for ( Enumeration f = allElements.elements(); f.hasMoreElements(); ) {
                            ManifestInformation.ContentDetail contentDetail =
                                (ManifestInformation.ContentDetail) f.nextElement();
                            if (contentDetail != null) {
                                NBQALogger.logManifestResponseContent(contentDetail.getFileId(),
                                                                      contentDetail.getVersion(),
                                                                      contentDetail.getPoint1Lat(),
                                                                      contentDetail.getPoint1Lon(),
                                                                      contentDetail.getPoint2Lat(),
                                                                      contentDetail.getPoint2Lon());
                            }
                        }
                    }
                }
            }
        }

    }

}

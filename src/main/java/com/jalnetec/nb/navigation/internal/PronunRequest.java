/*
 * Builds a network request of type "pronun" asking for pronunciation audio that the route does not
 * yet hold, and stores the returned files back on the route. The names to fetch are gathered once,
 * in the constructor, from the turn road and current road of each maneuver. Voice files added to
 * the route later do not change that list. loadTPSQuery writes one pronun-item per name, and
 * requestComplete adds every returned file to the route's voice files.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

public class PronunRequest
    extends NBRequest
{
    private RouteInformationImpl routeInfo;    
    private String pronunStyle;
    private Vector requestingNames;
    
    
    
    public PronunRequest( RouteInformation route, String pronunStyle_)
    {
        // The cast requires the route to be a RouteInformationImpl, because voice files are read
        // and added through that class.
        routeInfo = (RouteInformationImpl)route;        
        pronunStyle = pronunStyle_;
        requestingNames = getPronunNames();

    }
    
    

    private void addPronun(String pronun_, Vector names_)
    {
        // Skips empty names, names starting with "NIM", names already held as voice files, and
        // names already queued, so each name is requested at most once.
        if( !StringUtil.stringEmpty( pronun_ ) &&
            !pronun_.startsWith( "NIM" ) &&
            !routeInfo.getVoiceFiles().containsKey( pronun_ ) &&
            !names_.contains( pronun_ ) )
        {
            names_.addElement( pronun_ );
        }
    }// end addPronun
    
    

    /**
     * A null route yields an empty list, and the query then carries only the pronun-style
     * attribute.
     */
    private Vector getPronunNames()
    {
        Vector names_ = new Vector();
        if( routeInfo != null )
        {
            int numMnvs = routeInfo.getManeuverCount();
            NavManeuver man = null;
            for( int i=0; i< numMnvs; i++ )
            {
                man = routeInfo.getManeuver( i );
                addPronun( man.getTurnRoadInfo().getPronun(), names_ );
                addPronun( man.getCurrentRoadInfo().getPronun(), names_ );
            }//end for
        }//end if
        return names_;
    }// end getPronunNames


    
    public int getRequestingNameCount()
    {
        return requestingNames.size();
    }
    
    
    
    protected String getType()
    {
        return "pronun";
    }// end getType
    

    public void loadTPSQuery(MutableTPSElement rootElement_)
    {
        tpsstr.set(rootElement_,"pronun-style",pronunStyle);
        MutableTPSElement tmem_,child_ = null;
        String name_ = null;
        int size_ = requestingNames.size();
        for (int i=0; i<size_; i++){
            tmem_ = rootElement_;
            // Each name becomes its own pronun-item child of the root, with the name held as an
            // attribute.
            child_ = new MutableTPSElement("pronun-item",tmem_);
            tmem_ = child_;
            name_ = (String)requestingNames.elementAt(i);
            tmem_.setAttr("name",name_);
            if ( BuildConfig.QA_LOGGING ) {
                // Log pronunciation downloads
                QALogger.logPronunDownload( name_ );
            }
        }

    }// end loadTPSQuery
    

    public void requestComplete(Request request_, TPSElement resp_)
    {
        TPSElement data_;

        String name_ = null;
        // Each file child's name and raw data bytes are stored on the route, so later requests
        // built for the same route skip those names in addPronun.
        Enumeration tenum_ = resp_.enumChildren("file");
        while (tenum_.hasMoreElements()){
            data_ = (TPSElement)tenum_.nextElement();
            name_ = tpsstr.get(data_,"name");
            byte[] file_ = data_.getAttr("data");
            routeInfo.addVoiceFile( name_, file_);
        }

    }//end requestComplete


}//end class

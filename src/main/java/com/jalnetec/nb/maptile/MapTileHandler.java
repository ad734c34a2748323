/*
 * Public entry point for tile handling: getHandler returns the internal implementation, and the
 * abstract methods define what callers can do, namely start and cancel tile requests, get, put,
 * remove and clear tiles, and reset the URL.
 */
package com.jalnetec.nb.maptile;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.maptile.internal.MapTileHandlerImpl;
import com.jalnetec.pal.network.IConnectionHandler;

import java.util.Vector;

public abstract class MapTileHandler implements NBHandler{
	
    protected MapTileHandler()
    {
        
    }
    
	
	public static MapTileHandler getHandler(MapTileListener listener,
			IConnectionHandler connectionHandler, NBContext context) 
	{
		return new MapTileHandlerImpl(listener, connectionHandler, context);
	}

	
	public abstract void cancelRequest();
	
	public abstract void clear(boolean purge);
	
	public abstract Object getTile(MapTile tile);
	
	public abstract boolean isRequestInProgress();
	
	public abstract void putTile(MapTile tile, Object data);
	
	public abstract boolean removeTile(MapTile tile);
	
	public abstract void resetUrl();
	
	public abstract Vector startRequest(
			MapTileParameters parameter) throws NBException;
	
}

/*
 * Wraps fileset download, update checks, deletion and presence checks. The downloader and the
 * fileset handler are each created on first use and cached. Downloads and update checks go through
 * the downloader, while deletion and presence checks go through the handler. The handler is built
 * with a listener that ignores all events, a template stream from the app assets and the NB
 * context from the config engine.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetTemplateReader;
import com.jalnetec.app.atlasbook.fileset.FilesetDownloader;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

import java.io.InputStream;

public class FilesetController {
	
	private FilesetDownloader downloader;
	private final Context context;
	private FilesetHandler filestHandler;

	FilesetController(Context ctx) {
		this.context = ctx;
	}
	

	public void downloadFilesets(FilesetProperty[] propertys, FilesetDownloader.DownloadListener downloadListeners) {
		getFilesetDownloader().downloadFilesets(propertys, downloadListeners);
	}

	public void checkUpdateFilesets(FilesetProperty[] propertys, FilesetDownloader.UpdateListener listener) {
		getFilesetDownloader().checkFilesetUpdate(propertys, listener);
	}

	public void deleteFileset(String name)
	{
		FilesetProperty prop = new FilesetProperty(name);
	
		// A failed lookup or delete is printed and swallowed, so callers get no failure signal.
		try {
			Fileset fs = getFilesetHandler().getFileset(prop);
			fs.delete();
		} catch (FilesetException e) {
			e.printStackTrace();
		}
	}

	public void deleteFileset(FilesetProperty[] prop)
	{
		// Each property is tried on its own; a failure skips only that fileset. A null array
		// throws.
		for(int i = 0; i<prop.length; i++)
		{
			try {
				Fileset fs = getFilesetHandler().getFileset(prop[i]);
				fs.delete();
			} catch (FilesetException e) {
				e.printStackTrace();
			}
		}
	}

	public void cancelDownloadFilesets() {
		getFilesetDownloader().doCancelDownloadFileset();
	}

	public void cleanFilesetDownloader() {
		// The next download, update check or cancel creates a new downloader.
		this.downloader = null;
	}
	
	public boolean isFilesetValid() {
		boolean ret = true;
		// Indices 0 through 8 inclusive, nine filesets in all. The first one missing returns false
		// at once, so ret only matters when all are present.
		for (int i = 0; i <= 8; i++) {

			FilesetProperty temp = new FilesetProperty(UiEngine.getInstance()
					.getConfigEngine().getFilesetName(i));
			
			if (!this.hasWantedStore(temp)) {
				return false;
			}
		}
	
		
		return ret;		
	}
	
	public boolean hasWantedStore(FilesetProperty prop){
		
        boolean ret=false;
		 
        try {
      	     Fileset fs=getFilesetHandler().getFileset(prop);

             // A fileset with zero files counts as absent, just like one that throws.
             ret=(fs.getFileCount()==0 ? false:true);
      		
      	} catch (FilesetException e) {
      		// failure means the store is not available
      	}
		return ret;				
	}

	/**
	 * Created lazily from the stored context and reused until cleanFilesetDownloader clears it.
	 */
	private FilesetDownloader getFilesetDownloader() {
		if (downloader == null)
			downloader = new FilesetDownloader(context);
		return downloader;
	}

	public FilesetHandler getFilesetHandler() {
		// Cached after the first call. Because the check is not synchronized, concurrent first
		// calls can each build a handler.
		if(this.filestHandler != null)
			return this.filestHandler;
		else
		{
			filestHandler = FilesetHandler.getHandler(new FilesetListener() {
	   			
	   			public void onFilesetDownloadEnd(Fileset files, FilesetHandler filest) {
	   				
	   			}
	   			
	   			public boolean onFilesetDownloadStart(FilesetProperty property, FilesetHandler filest) {
	   				return true;
	   			}
	   			
	   			public void onRequestComplete(NBHandler nbhandler) {

	   			}
	   			
	   			public void onRequestError(NBException e, NBHandler nbhandler) {
	   			}
	   			
	   			public void onRequestProgress(int downloadedFileNum, NBHandler filesethandler) {
	   				
	   			}
	   			
	   			public void onRequestStart(NBHandler filesethandler) {
	   				
	   			}
	   			
	   			public void onRequestTimedOut(NBHandler filesethandler) {
	   				
	   			}

	   			public void onRequestCancelled(NBHandler filesethandler) {

				}

			}, new FilesetTemplateReader(){

				public InputStream getFilesetTemplateStream() {
					
					InputStream ret = null;
					
					try
					{
						// If opening fails, the exception is swallowed and null is returned as the
						// template stream.
						ret = context.getAssets().open("data/n2");	
					}
					catch(Exception e)
					{
					}
					
					return ret;
				}
				
			}, UiEngine.getInstance(context).getConfigEngine().getNBContext());
			
			return this.filestHandler;			
		}	
	}
}

/*
 * Holds the settings that DataManagerImpl's constructor reads to build its five data stores, its
 * download handler and its listener wiring.
 */
package com.jalnetec.nb.contentmgr.internal.datamgr;

import com.jalnetec.nb.contentmgr.internal.datastruct.MetadataManifest;
import com.jalnetec.pal.network.IConnectionHandler;

/**
 * Parameter object to create a new Data Manager.
 */
public class DataManagerParameters {

	public String realisticSignRootPath;
	/**
	 * Only the realistic sign and junction stores get a usage limit; the other stores are built
	 * with 0.
	 */
	public int realisticSignMaximumStoreUsage;
	
	public String junctionRootPath;
  public int junctionMaximumStoreUsage;
	
	public String cityModelRootPath;

  /**
   * Both texture stores, data types 2 and 3, use this one root path.
   */
  public String textureRootPath;

	public DataManagerListener dataManagerListener;
	
	public MetadataManifest metadataManifest;
		
  public int maximumDownloadLevels;

	public IConnectionHandler downloadConnection;

}

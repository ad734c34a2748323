/*
 * Callback that receives the parsed metadata-source result together with the handler that produced
 * it.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.nb.NBHandlerListener;

public interface MetadataSourceListener extends NBHandlerListener {

	public void onMetadataSource(MetadataSourceInformation msInfo, MetadataSourceHandler h);

}

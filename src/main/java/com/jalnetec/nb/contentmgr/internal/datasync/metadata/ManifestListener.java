package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the dataset manifests read from a "metadata-manifest" reply.
 */
public interface ManifestListener extends NBHandlerListener {

	public void onManifest(ManifestInformation information, ManifestHandler handler);
}

package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Progress of a navigation request: percentage and what is being processed.
 */
public class ProgressReply implements ISdkReply {
	private int progress;
	private int info;

	public ProgressReply(int progress, int info) {
		this.progress = progress;
		this.info = info;
	}

	public int getProgress() {
		return progress;
	}

	public int getInfo() {
		return info;
	}
}

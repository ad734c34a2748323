package com.jalnetec.app.atlasbook.feature;

/**
 * What to run for one outcome of a feature check; the command that ran it is set first.
 */
public abstract class FeatureCallBack implements Runnable {

	private FeatureCommand featureCommand;

	void setFeatureCommand(FeatureCommand command) {
		featureCommand = command;
	}

	/**
	 * @return the command whose outcome runs this callback
	 */
	protected FeatureCommand getFeatureCommand() {
		return featureCommand;
	}

	public abstract void run();
}

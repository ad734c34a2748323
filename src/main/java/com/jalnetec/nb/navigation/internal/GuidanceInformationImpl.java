package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.navigation.GuidanceInformation;

/**
 * Holds the three instruction sets of guidance, loaded from the configuration data: [0] the
 * direction texts, [1] the turn images, [2] the voices.
 */
public class GuidanceInformationImpl implements GuidanceInformation {

	private InstructionSet textSet = new InstructionSet();
	private InstructionSet imageSet = new InstructionSet();
	private InstructionSet voiceSet = new InstructionSet();

	/**
	 * @param configs the text, image and voice configuration data, in that order
	 */
	public GuidanceInformationImpl(IConfigData[] configs) {
		textSet.load(configs[0]);
		imageSet.load(configs[1]);
		voiceSet.load(configs[2]);
	}

	public InstructionSet getImageSet() {
		return imageSet;
	}

	public InstructionSet getTextSet() {
		return textSet;
	}

	public InstructionSet getVoiceSet() {
		return voiceSet;
	}

	/**
	 * Releases the configuration data of the three sets.
	 */
	public void destroy() {
		textSet.cleanUp();
		imageSet.cleanUp();
		voiceSet.cleanUp();
	}
}

/*
 * Supplies the image, text and voice instruction sets used for guidance.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.navigation.internal.InstructionSet;

public interface GuidanceInformation
{
	public abstract InstructionSet getImageSet();
	
    public abstract InstructionSet getTextSet();
    
    public abstract InstructionSet getVoiceSet();
}

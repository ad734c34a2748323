package com.jalnetec.nb.data;

/**
 * A piece of configuration data from a fileset (directions, images, voices), as the platform
 * holds it.
 */
public interface IConfigData {

	/**
	 * @return the data in its native form; for navigation configuration a TPSElement
	 */
	public Object getNative();
}

package com.jalnetec.ab.fileset;

import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsuint;

import java.io.UnsupportedEncodingException;

/**
 * An element of a configuration file of a fileset (a packed TPS tree): its name, its children and
 * its attributes, strings being read in the fileset's encoding.
 */
public class ConfigElement implements IConfigData {

	private TPSElement element;

	private String     encoding;

	ConfigElement(TPSElement element, String encoding) {
		this.element = element;
		this.encoding = encoding;
	}

	public String getName() {
		return element.getName();
	}

	public int getElementCount() {

		int count = 0;
		while (element.getChild(count) != null) {
			count++;
		}
		return count;
	}

	/**
	 * @return the i-th child, or null when there is none
	 */
	public ConfigElement getElement(int i) {

		TPSElement child = element.getChild(i);
		return child == null ? null : new ConfigElement(child, encoding);
	}

	/**
	 * @return the first child of that name
	 * @throws ConfigException when there is none
	 */
	public ConfigElement getElement(String name) throws ConfigException {

		TPSElement child;
		for (int i = 0; (child = element.getChild(i)) != null; i++) {
			if (child.getName().equals(name)) {
				return new ConfigElement(child, encoding);
			}
		}
		throw new ConfigException("no element " + name + " in " + getName());
	}

	public boolean hasAttribute(String name) {
		return element.hasAttr(name);
	}

	public String getString(String name) throws ConfigException {

		byte[] value = getAttribute(name);
		try {
			return new String(value, encoding);
		}
		catch (UnsupportedEncodingException e) {
			throw new ConfigException("unknown encoding " + encoding);
		}
	}

	/**
	 * Reads a 4-byte integer attribute.
	 */
	public int getInt(String name) throws ConfigException {

		getAttribute(name);
		return (int) tpsuint.get(element, name);
	}

	/**
	 * Reads a 4-byte float attribute.
	 */
	public float getFloat(String name) throws ConfigException {

		getAttribute(name);
		return tpsfloat.get(element, name);
	}

	/**
	 * The TPS element itself.
	 */
	public Object getNative() {
		return element;
	}

	private byte[] getAttribute(String name) throws ConfigException {

		byte[] value = element.getAttr(name);
		if (value == null) {
			throw new ConfigException("no attribute " + name + " in " + getName());
		}
		return value;
	}
}

package com.jalnetec.tps;

import java.io.UnsupportedEncodingException;

/**
 * A TPS element that can be built: queries are assembled from these before the Packer turns them
 * into bytes.
 */
public class MutableTPSElement extends TPSElement {

	public MutableTPSElement(String name) {
		super(name);
	}

	/**
	 * Creates the element and appends it to parent's children.
	 */
	public MutableTPSElement(String name, MutableTPSElement parent) {
		super(name);
		if (parent != null) {
			parent.attach(this);
		}
	}

	/**
	 * Appends child (with its subtree) to this element's children.
	 */
	public void attach(TPSElement child) {
		addChild(child);
	}

	public void setAttr(String attrName, byte[] value) {
		putAttr(attrName, value);
	}

	/**
	 * Stores the string as UTF-8 bytes.
	 */
	public void setAttr(String attrName, String value) {
		try {
			putAttr(attrName, value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}
}

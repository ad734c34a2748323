package com.jalnetec.tps;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of a TPS tree: a name, named attributes holding raw bytes and an ordered list of child
 * elements. Replies arrive as such trees; the typed readers in com.jalnetec.tps.attrio decode the
 * attribute bytes.
 */
public class TPSElement {

	protected String name;

	protected TPSElement parent;

	/** Attribute names in the order they were set. */
	protected Vector attrNames = new Vector();

	/** Attribute name to byte[] value. */
	protected Hashtable attrs = new Hashtable();

	protected Vector children = new Vector();

	protected TPSElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public TPSElement getParent() {
		return parent;
	}

	/**
	 * @return the value of the attribute, or null when the element has no such attribute
	 */
	public byte[] getAttr(String attrName) {
		return (byte[]) attrs.get(attrName);
	}

	public boolean hasAttr(String attrName) {
		return attrs.containsKey(attrName);
	}

	/**
	 * @return the i-th child, or null when there are not that many children
	 */
	public TPSElement getChild(int i) {
		if (i < 0 || i >= children.size()) {
			return null;
		}
		return (TPSElement) children.elementAt(i);
	}

	/**
	 * @return all children in order (an empty enumeration when there are none)
	 */
	public Enumeration enumChildren() {
		return children.elements();
	}

	/**
	 * @return the children with the given name, in order
	 */
	public Enumeration enumChildren(String childName) {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			TPSElement c = (TPSElement) children.elementAt(i);
			if (c.name.equals(childName)) {
				v.addElement(c);
			}
		}
		return v.elements();
	}

	/**
	 * Drops the attributes and the whole subtree so that a large reply can be freed early.
	 */
	public void clean() {
		for (int i = 0; i < children.size(); i++) {
			((TPSElement) children.elementAt(i)).clean();
		}
		children.removeAllElements();
		attrNames.removeAllElements();
		attrs.clear();
	}

	/**
	 * Debug dump of the subtree, one element per line, attributes as name=value.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		dump(sb, 0);
		return sb.toString();
	}

	private void dump(StringBuffer sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(name);
		for (int i = 0; i < attrNames.size(); i++) {
			String a = (String) attrNames.elementAt(i);
			byte[] v = (byte[]) attrs.get(a);
			sb.append(' ').append(a).append('=');
			boolean text = true;
			for (int j = 0; j < v.length; j++) {
				if (v[j] < 0x20 || v[j] > 0x7e) {
					text = false;
					break;
				}
			}
			if (text) {
				sb.append('"').append(new String(v)).append('"');
			} else {
				sb.append("0x");
				for (int j = 0; j < v.length; j++) {
					int b = v[j] & 0xff;
					sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0x0f, 16));
				}
			}
		}
		sb.append('\n');
		for (int i = 0; i < children.size(); i++) {
			((TPSElement) children.elementAt(i)).dump(sb, depth + 1);
		}
	}

	/**
	 * Sets or replaces an attribute, keeping the position of a replaced one.
	 */
	protected void putAttr(String attrName, byte[] value) {
		if (!attrs.containsKey(attrName)) {
			attrNames.addElement(attrName);
		}
		attrs.put(attrName, value);
	}

	/**
	 * Appends a child and makes this element its parent.
	 */
	protected void addChild(TPSElement child) {
		child.parent = this;
		children.addElement(child);
	}
}

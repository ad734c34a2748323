package com.jalnetec.ab.license;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Vector;

/**
 * A licence of a product: its key (empty when a new one is asked for), the id of the request it
 * belongs to and the bundles it covers, each with its end date and price type.
 */
public class License {

	private String productId;

	private String key;

	private String requestId;

	/** Each entry is {name, end date, price type}. */
	private Vector bundles = new Vector();

	public License(String productId, String key, String requestId) {
		this.productId = productId;
		this.key = key;
		this.requestId = requestId;
	}

	/**
	 * Reads a "license" element of a reply.
	 */
	License(TPSElement e) {
		this(tpsstr.getsafe(e, "product-id"), tpsstr.getsafe(e, "key"), tpsstr.getsafe(e,
			"request-id"));
	}

	public void addBundle(String name, String endDate, String priceType) {
		bundles.addElement(new String[] { name, endDate, priceType });
	}

	public String getKey() {
		return key;
	}

	/**
	 * Writes this licence as a "license" child of the query.
	 */
	void toTPS(MutableTPSElement query) {

		MutableTPSElement e = new MutableTPSElement("license", query);
		tpsstr.set(e, "product-id", productId);
		tpsstr.set(e, "key", key);
		tpsstr.set(e, "request-id", requestId);
		for (int i = 0; i < bundles.size(); i++) {
			String[] b = (String[]) bundles.elementAt(i);
			MutableTPSElement be = new MutableTPSElement("bundle", e);
			tpsstr.set(be, "name", b[0]);
			tpsstr.set(be, "end-date", b[1]);
			tpsstr.set(be, "price-type", b[2]);
		}
	}
}

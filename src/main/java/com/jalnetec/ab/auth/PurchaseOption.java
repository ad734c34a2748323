package com.jalnetec.ab.auth;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The bundles of a client-store or subscription message, read from a "purchase-option" element,
 * and the index of the server token that goes with them.
 */
public class PurchaseOption {

	private int    tokenIndex;

	private Vector bundles = new Vector();

	/**
	 * Reads a purchase-option element of a reply (used by the SDK handlers).
	 */
	public PurchaseOption(TPSElement e) {
		tokenIndex = e.hasAttr("token-index") ? (int) tpsuint.get(e, "token-index") : 0;
		Enumeration en = e.enumChildren("bundle");
		while (en.hasMoreElements()) {
			bundles.addElement(new Bundle((TPSElement) en.nextElement()));
		}
	}

	public int getTokenIndex() {
		return tokenIndex;
	}

	/**
	 * @return Vector of Bundle, empty when there are none
	 */
	public Vector getBundles() {
		return bundles;
	}

	/**
	 * A bundle of features that is sold (or subscribed) with its price options.
	 */
	public static class Bundle {

		private String   name;

		private String   title;

		private String   description;

		private String[] featureCodes;

		private Vector   priceOptions = new Vector();

		Bundle(TPSElement e) {
			name = tpsstr.get(e, "name");
			title = tpsstr.getsafe(e, "title");
			description = tpsstr.getsafe(e, "description");
			Vector codes = new Vector();
			Enumeration en = e.enumChildren("feature-code");
			while (en.hasMoreElements()) {
				codes.addElement(tpsstr.get((TPSElement) en.nextElement(), "code"));
			}
			featureCodes = new String[codes.size()];
			codes.copyInto(featureCodes);
			en = e.enumChildren("price");
			while (en.hasMoreElements()) {
				priceOptions.addElement(new Price((TPSElement) en.nextElement()));
			}
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * The codes of the features the bundle holds.
		 */
		public String[] getFeatureCodes() {
			return featureCodes;
		}

		/**
		 * @return Vector of Price
		 */
		public Vector getPriceOptions() {
			return priceOptions;
		}
	}

	/**
	 * One price option of a bundle: its label, its type (the id sent when buying it), whether it
	 * is the recommended one, and the end date of a subscribed option.
	 */
	public static class Price {

		private String  data;

		private String  type;

		private boolean recommended;

		private String  endDate;

		Price(TPSElement e) {
			data = tpsstr.getsafe(e, "data");
			type = tpsstr.get(e, "type");
			recommended = e.hasAttr("recommended") && tpsuint.get(e, "recommended") != 0;
			endDate = tpsstr.getsafe(e, "end-date");
		}

		public String getData() {
			return data;
		}

		public String getType() {
			return type;
		}

		public boolean isRecommended() {
			return recommended;
		}

		public String getEndDate() {
			return endDate;
		}
	}
}

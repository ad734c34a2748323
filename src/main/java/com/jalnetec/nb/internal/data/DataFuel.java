/*
 * Builds Fuel and FuelType objects from fuel-product elements and fills a POI search result's
 * average and low fuel from a fuel-price-summary child. addFuelSummary calls getFuel for each
 * product, which reads the price through DataPrice.getPrice and the type through getFuelType.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.FuelType;
import com.jalnetec.nb.search.internal.POISearchResultImpl;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;

public class DataFuel {

	public static void addFuelSummary(TPSElement fuelSum,
			POISearchResultImpl psresult) {
		if (tpschild.exists(fuelSum, "fuel-price-summary")) {
			TPSElement eFuelSum = tpschild.getone(fuelSum,
					"fuel-price-summary");
			Enumeration e = eFuelSum.enumChildren("fuel-product");
			while (e.hasMoreElements()) {
				Fuel f = getFuel((TPSElement) e.nextElement());
				// A product flagged both average and low sets both; if several carry the same
				// flag, the last one read wins.
				if (f.isAverage()) {
					psresult.setAverageFuel(f);
				}
				if (f.isLow()) {
					psresult.setLow(f);
				}
			}
		}
	}

	public static Fuel getFuel(TPSElement fuel) {
		Fuel f = new Fuel();

		f.setFuelPrice(DataPrice.getPrice(tpschild.getone(fuel, "price")));
		// units and fuel-type are optional, and average and low are presence-only markers.
		if(fuel.hasAttr("units"))
		  f.setFuelUnit(tpsstr.getsafe(fuel, "units"));
		if (tpschild.exists(fuel, "fuel-type")) {
			f.setFuelType(getFuelType(tpschild.getone(fuel,
					"fuel-type")));
		}
		
		f.setAverage(tpschild.exists(fuel, "average"));
		f.setLow(tpschild.exists(fuel, "low"));

		return f;
	}

	public static FuelType getFuelType(TPSElement fuelType) {
		FuelType f = new FuelType();
		if (fuelType.hasAttr("product-name")) {
			f.setBrandName(tpsstr.getsafe(fuelType,
					"product-name"));
		}
		if (fuelType.hasAttr("code")) {
			f.setTypeCode(tpsstr.getsafe(fuelType, "code"));
		}
		if (fuelType.hasAttr("type-name")) {
			f.setTypeName(tpsstr.getsafe(fuelType,
					"type-name"));
		}
		return f;
	}
}

/*
 * Carries one fuel price with its fuel type, its unit of measure and flags marking the price as
 * low or as an average.
 */
package com.jalnetec.nb.data;

public class Fuel {
    public static final short UNIT_GALLON = 1;
    public static final short UNIT_LITRES = 2;
    
    /*=======================================================================
     * VARIABLES 
     *=======================================================================*/

    private boolean low;

    private boolean average;

    private Price fuelPrice;

    private FuelType fuelType;

    /**
     * Stays 0, which matches neither unit constant, until setFuelUnit() is called.
     */
    private short fuelUnit;

    /*=======================================================================
     * METHODS 
     *=======================================================================*/

    public Price getFuelPrice() {
        return this.fuelPrice;
    }

    public FuelType getFuelType() {
        return this.fuelType;
    }

    public short getFuelUnit() {
        return this.fuelUnit;
    }

    public boolean isAverage() {
        return this.average;
    }

    public boolean isLow() {
        return this.low;
    }

    public void setAverage(boolean ave) {
        this.average = ave;
    }

    public void setFuelPrice(Price price) {
        this.fuelPrice = price;
    }

    public void setFuelType(FuelType ft) {
        this.fuelType = ft;
    }

    public void setFuelUnit(String unit) {
        // Only "g", in either case, selects UNIT_GALLON; any other string, including "l" or "",
        // selects UNIT_LITRES, and null throws NullPointerException.
        this.fuelUnit = (unit.equalsIgnoreCase("g"))? UNIT_GALLON : UNIT_LITRES;
    }

    public void setLow(boolean flag) {
        this.low = flag;
    }
}

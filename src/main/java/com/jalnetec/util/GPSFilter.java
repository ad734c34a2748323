package com.jalnetec.util;

import com.jalnetec.pal.gps.GPSPosition;

import java.util.Vector;

/**
 * Smooths lat/lon below a speed threshold and can derive a heading from recent positions. Filter
 * state and history persist between calls, so one instance should serve one position stream.
 */
public class GPSFilter {
	
	/**
	 * Internal infinite impulse response filter class for simplicity
	 */
	private class IIRFilter {
		/**
		 * filter coefficient
		 */
		private double alpha;
		/**
		 * current value
		 */
		private double value;
		/**
		 * sum of coefficients
		 */
		private double coeffSum;
		
		/**
		 * Constructor
		 * 
		 * @param alpha filter coefficient
		 */
		public IIRFilter(double alpha) {
			this.alpha = alpha;
			reset();
		}
		
		/**
		 * Clear filter
		 * 
		 */
		public void reset() {
			coeffSum = 0.0;
			value = 0.0;
		}
		
		/**
		 * Update filter with new value
		 * 
		 * @param inValue
		 * @return current filtered value
		 */
		public double update(double inValue) {
			// Dividing by the running weight sum keeps the output a weighted mean from the first
			// sample on. With alpha 0.5, inputs 10 then 20 give 10, then 25 / 1.5 = 16.67.
			coeffSum = 1.0+alpha*coeffSum;
			value *= alpha;
			value += inValue;
			return value/coeffSum;
		}		
	}
		
	private IIRFilter latFilter;	/** latitude filter */
	private IIRFilter lonFilter;	/** longitude filter */
	private IIRFilter sheadFilter;	/** sin(heading) filter */
	private IIRFilter cheadFilter;	/** cos(heading) filter */
	private double speedThreshold;	/** Position clamp disengage speed threshold */
	
	/**
	 * History holds at most this many positions, newest at index 0.
	 */
	private final int GPS_HIST_SIZE_HEADING_CALC = 10;	/** Size of GPS history */
	private Vector positionHistory = new Vector(GPS_HIST_SIZE_HEADING_CALC); /** GPS history */
	private double[] byRefHeading = new double[1];		/** returned heading from distance calculation */
	/**
	 * Compared with GPSPosition.getTime(), so it is in the same units.
	 */
	private int hdelay;									/** time to go back to calculate heading */
	private boolean calcHeading;						/** do heading calculation? */
	
	/**
	 * Construct filter
	 * 
	 * @param positionAlpha position filter coefficient
	 * @param headingAlpha heading filter coefficient
	 * @param speedThreshold position clamp disengage drive speed
	 * @param hdelay heading calculation going back time
	 * @param calcHeading should we create custom heading
	 */
	public GPSFilter (double positionAlpha, double headingAlpha, double speedThreshold, int hdelay, boolean calcHeading) {
		
		latFilter = new IIRFilter(positionAlpha);
		lonFilter = new IIRFilter(positionAlpha);
		
		sheadFilter = new IIRFilter(headingAlpha);
		cheadFilter = new IIRFilter(headingAlpha);
		
		this.speedThreshold = speedThreshold;
		this.hdelay = hdelay;
		this.calcHeading = calcHeading;
		
	}

	public void resetFilter() {
		latFilter.reset();
		lonFilter.reset();
		sheadFilter.reset();
		cheadFilter.reset();
	}
		
	/**
	 * Update filter with latest GPS report from provider
	 * 
	 * @param gpsPosNew incoming GPS position
	 * @return filtered position
	 */
	public GPSPosition updateFilter(GPSPosition gpsPosNew) {
		
		/*
		 * Filter lat/lon unless drive speed reaches the threshold.
		 */
		
		GPSPosition gpsPos = gpsPosNew.copy();
			
		// Written as !(speed >= threshold) so that a NaN speed is also filtered. At or above the
		// threshold the raw position passes through and both filters restart, so old positions do
		// not pull a later slow fix.
		if ((gpsPos.isSpeedAvailable() == false) || !(gpsPos.getSpeed() >= speedThreshold)) {
			gpsPos.setLatitude(latFilter.update(gpsPos.getLatitude()));
			gpsPos.setLongitude(lonFilter.update(gpsPos.getLongitude()));
		} else {
			latFilter.reset();
			lonFilter.reset();
		}
		
		/*
		 * Figure out a heading based on past GPS history
		 */
		if (calcHeading == true) {
			
			// -999.0 marks "no heading" and stays unless a heading is set below.
			gpsPos.setHeading(Spatial.INVALID_HEADING);
			GPSPosition gpsPosHist = null;
			
			/*
			 * Search (enough) back in time for a GPS reading
			 */
			for ( int i = 0; i < positionHistory.size(); i++ ) {
		        
				GPSPosition posHist = (GPSPosition)positionHistory.elementAt(i);
		        
				// History runs newest to oldest and the last match wins, so this picks the oldest
				// entry still newer than hdelay.
				if (  ( posHist.getTime() + hdelay ) > gpsPos.getTime() ) 
		        	gpsPosHist = posHist;
			}
			
			/*
			 * Fall back to the oldest reading in the history
			 */
			if ((gpsPosHist == null) && (positionHistory.isEmpty() == false)) {
				gpsPosHist = (GPSPosition)positionHistory.lastElement();
			}
			
			/*
			 * Filter and add to the top of the list
			 */
			if (gpsPosHist != null) {
				
				/*
				 * Heading is taken from the unfiltered incoming position; when no
				 * heading results, the sin(heading) and cos(heading) filters are cleared
				 */
				if (Spatial.losDistance(gpsPosHist.getLatitude(),
						                gpsPosHist.getLongitude(),
						                gpsPosNew.getLatitude(), 
						                gpsPosNew.getLongitude(),
						                byRefHeading) <= 500) {	// only use heading for distances up to 500 m
					gpsPos.setHeading(byRefHeading[0]);
				}
				
				// Still -999.0 when the history point is more than 500 m away.
				if (gpsPos.getHeading() != Spatial.INVALID_HEADING)  {
					// result in degrees, filtered using vectors to avoid angle overshoot
					double heading = Math.toDegrees(MathUtil.atan2(sheadFilter.update(Math.sin(Math.toRadians(byRefHeading[0]))), 
							cheadFilter.update(Math.cos(Math.toRadians(byRefHeading[0])))));
					
					// atan2 gives -180 to 180 degrees; this shifts the result into 0 to 360.
					while (heading < 0.0)
						heading += 360.0;
					while (heading > 360.0)
						heading -= 360.0;

					gpsPos.setHeading(heading);
				} else {
					// Clearing both filters keeps a later heading from being averaged with one
					// from before the gap.
					sheadFilter.reset();
					cheadFilter.reset();
				}
			}
			
			/*
			 * Limit the size of the GPS history
			 */
			while (positionHistory.size() >= GPS_HIST_SIZE_HEADING_CALC)
		        positionHistory.removeElementAt(positionHistory.size() - 1);
		    
			/*
			 * Insert this GPS position at the front of the list
			 */
		    positionHistory.insertElementAt(gpsPos,0);
		}
		
		return gpsPos;
	}
	
}

package com.jalnetec.nb.navigation.internal;

/**
 * Low-pass average of the GPS speed along the route. Until numPtsForValid samples were taken the
 * base speed (the default, or the maneuver speed given to resetAvgSpeed) stands; from then on each
 * sample moves the average by (1 - a) of the gap. Samples below the threshold are taken at most
 * once per updateBelow seconds, others once per updateAbove seconds.
 */
public class AverageSpeed {

	private double a;
	private int numPtsForValid;
	private double threshold;
	private int updateBelow;
	private int updateAbove;

	private double avgSpeed;
	private double sum;
	private int count;
	private long lastTime = -1;

	public AverageSpeed(double a, int numPtsForValid, double defaultSpeed, double threshold,
			int updateBelow, int updateAbove) {
		this.a = a;
		this.numPtsForValid = numPtsForValid;
		this.threshold = threshold;
		this.updateBelow = updateBelow;
		this.updateAbove = updateAbove;
		resetAvgSpeed(defaultSpeed);
	}

	/**
	 * Starts again from the given base speed.
	 */
	public void resetAvgSpeed(double baseSpeed) {
		avgSpeed = baseSpeed;
		sum = 0.0;
		count = 0;
		lastTime = -1;
	}

	/**
	 * @param speed the speed of the fix
	 * @param time the time of the fix in GPS seconds
	 * @param speedAvailable false when the fix carries no speed; it is then ignored
	 */
	public void addAvgSpeed(double speed, long time, boolean speedAvailable) {
		if (!speedAvailable || speed < 0)
			return;
		int interval = speed < threshold ? updateBelow : updateAbove;
		if (lastTime != -1 && time >= lastTime && time - lastTime < interval)
			return;
		lastTime = time;
		count++;
		if (count < numPtsForValid) {
			sum += speed;
		} else if (count == numPtsForValid) {
			avgSpeed = (sum + speed) / count;
		} else {
			avgSpeed = a * avgSpeed + (1.0 - a) * speed;
		}
	}

	public double getAvgSpeed() {
		return avgSpeed;
	}
}

package com.jalnetec.nb.navigation;

/**
 * Distance settings of the guidance for one kind of maneuver. The base distance is
 * baseDistanceAdd + speed * baseDistanceMul; each announcement level multiplies it by its own
 * factor: 2 announce, 3 continue, 4 prepare, 5 prepare minimum, 6 instruction, 7 stack, 8 vector
 * map. The tape values give the length of the distance tape (imperial, metric) and from how far
 * it is shown.
 */
public class Instruction {

	private double baseDistanceMul;
	private double baseDistanceAdd;
	private double multAnnounce;
	private double multContinue;
	private double multPrepare;
	private double multPrepareMin;
	private double multInstruction;
	private double multStack;
	private double multVector;
	private double tapeImperial;
	private double tapeMetric;
	private double showTapeImperial;
	private double showTapeMetric;

	public Instruction(double baseDistanceMul, double baseDistanceAdd, double multAnnounce,
			double multContinue, double multPrepare, double multPrepareMin,
			double multInstruction, double multStack, double multVector, double tapeImperial,
			double tapeMetric, double showTapeImperial, double showTapeMetric) {
		this.baseDistanceMul = baseDistanceMul;
		this.baseDistanceAdd = baseDistanceAdd;
		this.multAnnounce = multAnnounce;
		this.multContinue = multContinue;
		this.multPrepare = multPrepare;
		this.multPrepareMin = multPrepareMin;
		this.multInstruction = multInstruction;
		this.multStack = multStack;
		this.multVector = multVector;
		this.tapeImperial = tapeImperial;
		this.tapeMetric = tapeMetric;
		this.showTapeImperial = showTapeImperial;
		this.showTapeMetric = showTapeMetric;
	}

	public double getBaseDistanceMul() {
		return baseDistanceMul;
	}

	public double getBaseDistanceAdd() {
		return baseDistanceAdd;
	}

	/**
	 * @param level 2 announce, 3 continue, 4 prepare, 5 prepare minimum, 6 instruction, 7 stack,
	 *            8 vector map
	 * @return the factor of the level, 0 for any other level
	 */
	public double getMult(short level) {
		switch (level) {
		case 2:
			return multAnnounce;
		case 3:
			return multContinue;
		case 4:
			return multPrepare;
		case 5:
			return multPrepareMin;
		case 6:
			return multInstruction;
		case 7:
			return multStack;
		case 8:
			return multVector;
		default:
			return 0.0;
		}
	}

	public double getTapeImperial() {
		return tapeImperial;
	}

	public double getTapeMetric() {
		return tapeMetric;
	}

	public double getShowTapeImperial() {
		return showTapeImperial;
	}

	public double getShowTapeMetric() {
		return showTapeMetric;
	}
}

package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.NavManeuver;

/**
 * An internal class used to collapse some of the maneuvers
 * to a new maneuver.
 *
 */
public class CollapseManeuversInfo {
	/* Stores the base maneuver's remaining distance before the collapsing maneuver */
	private double addDistance;
	/* Stores the base maneuver's remaining time before the collapsing maneuver */
	private int addTime;
	/* Stores the base maneuver's remaining delay before the collapsing maneuver */
	private double addDelay;
	/* Stores the stack flag */
	private boolean stack;

	/* Stores a reference of the base maneuver */
	private NavManeuver baseManeuver;
	/* Stores a reference of the maneuver being collapsed */
	private NavManeuver maneuver;
	/* Stores the position of the maneuver being collapsed in the route maneuver list */
	private int maneuverNum;

	/* Stores the next base maneuver's remaining distance before the collapsing maneuver */
	private double addDistanceNext;
	/* Stores the next base maneuver's remaining time before the collapsing maneuver */
	private int addTimeNext;
	/* Stores the next base maneuver's remaining delay before the collapsing maneuver */
	private double addDelayNext;
	/* Stores the next stack flag */
	private boolean stackNext;

	/* Stores a reference of the next maneuver */
	private NavManeuver maneuverNext;
	/* Stores the position of the next maneuver being collapsed in the route maneuver list */
	private int maneuverNumNext;

	/**
	 * Fields are set only here and there are no setters, so an instance never changes. Arguments
	 * are positional, and neighbours share types (double, int, double, two maneuvers, two
	 * positions), so a swapped pair still compiles. The Next group mirrors the first for the
	 * following maneuver.
	 */
	public CollapseManeuversInfo(double addDistance, int addTime, double addDelay, boolean stack,
			NavManeuver baseManeuver, NavManeuver maneuver, int maneuverNum,
			double addDistanceNext, int addTimeNext, double addDelayNext, boolean stackNext,
			NavManeuver maneuverNext, int maneuverNumNext) {
		this.addDistance = addDistance;
		this.addTime = addTime;
		this.addDelay = addDelay;
		this.stack = stack;
		this.baseManeuver = baseManeuver;
		this.maneuver = maneuver;
		this.maneuverNum = maneuverNum;

		this.addDistanceNext = addDistanceNext;
		this.addTimeNext = addTimeNext;
		this.addDelayNext = addDelayNext;
		this.stackNext = stackNext;
		this.maneuverNext = maneuverNext;
		this.maneuverNumNext = maneuverNumNext;
	}

	public double getAddDelay() {
		return addDelay;
	}
	public double getAddDelayNext() {
		return addDelayNext;
	}
	public double getAddDistance() {
		return addDistance;
	}
	public double getAddDistanceNext() {
		return addDistanceNext;
	}
	/**
	 * Time is an int, while distance and delay are doubles.
	 */
	public int getAddTime() {
		return addTime;
	}
	public int getAddTimeNext() {
		return addTimeNext;
	}
	public NavManeuver getBaseManeuver() {
		return baseManeuver;
	}
	public NavManeuver getManeuver() {
		return maneuver;
	}
	public NavManeuver getManeuverNext() {
		return maneuverNext;
	}
	public int getManeuverNum() {
		return maneuverNum;
	}
	public int getManeuverNumNext() {
		return maneuverNumNext;
	}
	/**
	 * This only stores the flag, and the caller decides what stacking means.
	 */
	public boolean getStack() {
		return stack;
	}
	public boolean getStackNext() {
		return stackNext;
	}
}

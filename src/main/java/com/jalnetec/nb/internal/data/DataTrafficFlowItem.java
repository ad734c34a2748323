/*
 * Holds one traffic flow reading. Location, color and both speeds come from the element; age, type
 * and the reported timestamp are supplied by the caller.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;

public class DataTrafficFlowItem {

	public static final int AGE_NEW = 1;

	public static final int AGE_OLD = 0;

	public static final int TYPE_HIST = 0;

	public static final int TYPE_REAL = 1;

	private int age;

	private String color;

	private double freeFlowSpeed;

	private String location;

	private long reportedTs;

	private double speed;

	private int type;

	/**
	 * i is the age, j the type and l the reported timestamp. The zero assignments before them are
	 * overwritten.
	 */
	public DataTrafficFlowItem(TPSElement tpselement, int i, int j, long l) {
		age = 0;
		type = 0;
		reportedTs = 0L;
		age = i;
		type = j;
		reportedTs = l;
		location = tpsstr.getsafe(tpselement, "location");
		color = tpsstr.getsafe(tpselement, "color");
		speed = tpsdouble.get(tpselement, "speed");
		freeFlowSpeed = tpsdouble.get(tpselement, "free-flow-speed");
	}

	public int getAge() {
		return age;
	}

	public String getColor() {
		return color;
	}

	public double getFreeFlowSpeed() {
		return freeFlowSpeed;
	}

	public String getLabel() {
		// Any nonzero age reads as new and any nonzero type as realtime; for example, age 0 and
		// type 1 gives old realtime. The realtime word has no trailing space.
		String s = (age == 0) ? "old " : "new ";
		return (new StringBuffer()).append(s).append(
				(type == 0) ? "historical " : "realtime").toString();
	}

	public String getLocation() {
		return location;
	}

	public long getReportedTs() {
		return reportedTs;
	}

	public double getSpeed() {
		return speed;
	}

	public int getType() {
		return type;
	}

	public boolean matchesLocation(String s) {
		return location.equals(s);
	}

	public void setAge(int i) {
		age = i;
	}

	public void setType(int i) {
		type = i;
	}

	public String toString() {
		// Fields are joined with single spaces in the order location, color, speed, free-flow
		// speed, age, type.
		return (new StringBuffer()).append(location).append(' ').append(color)
				.append(' ').append(speed).append(' ').append(freeFlowSpeed)
				.append(' ').append(age).append(' ').append(type).toString();
	}

}

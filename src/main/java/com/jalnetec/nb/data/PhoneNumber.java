package com.jalnetec.nb.data;

/**
 * A phone number of a place, split into country code, area code and number. Its type is 0
 * primary, 1 secondary, 2 national, 3 mobile or 4 fax; the kind is the same type as the name used
 * in a "phone" element.
 */
public class PhoneNumber {

	/**
	 * Kind names by type; DataPhone reads them back in the same order and maps an unknown name
	 * to 0.
	 */
	private static final String[] KINDS = { "primary", "secondary", "national", "mobile", "fax" };

	private int type;

	private String countryCode;

	private String areaCode;

	private String number;

	private String extension;

	public PhoneNumber(int type, String countryCode, String areaCode, String number) {
		this.type = type;
		this.countryCode = countryCode;
		this.areaCode = areaCode;
		this.number = number;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the name of the type; an unknown type gives the primary name
	 */
	public String getKind() {
		if (type >= 0 && type < KINDS.length)
			return KINDS[type];
		return KINDS[0];
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getNumber() {
		return number;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * @return the raw number: country code, area code and number joined, missing parts left out
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (countryCode != null)
			sb.append(countryCode);
		if (areaCode != null)
			sb.append(areaCode);
		if (number != null)
			sb.append(number);
		return sb.toString();
	}
}

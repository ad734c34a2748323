package com.jalnetec.nb.data;

/**
 * The kind of a fuel product: its type code (e.g. regular, diesel), type name and brand name.
 */
public class FuelType {

	private String typeCode;

	private String typeName;

	private String brandName;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}

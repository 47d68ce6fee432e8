/*
 * A mutable record of one milk powder whose fields are all kept as text, so nothing here parses or
 * checks a value. A caller fills it through the setters and reads back the fields it needs.
 */
package com.syravan.feeder.model;

/**
 * A milk powder from the cloud catalogue; createDate is the server timestamp text.
 */
public class MilkInfo {
	private String code;
	private String brand;
	private String segment;
	private String category;
	/**
	 * Kept exactly as received. No unit or number format is enforced, so a caller that needs a
	 * number must parse this and handle empty or non-numeric text.
	 */
	private String brewingTemp;
	private String specification;
	private String capacity;
	private String description;
	private String createDate;

	public void setCode(String code) {
		this.code = code;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getBrewingTemp() {
		return brewingTemp;
	}

	public void setBrewingTemp(String brewingTemp) {
		this.brewingTemp = brewingTemp;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}

/*
 * Plain bean of seven properties, each a getter and setter pair with no checks. A null name,
 * description or date stays null, and the primitives default to zero or false.
 */
package net.selvovio.tibcopagebus4gwt.testsubscriber.client;

import java.util.Date;

/**
 * 
 * One person of the PersonRepository that PageBusSubscriber publishes.
 * 
 */
public class Person {
	private String name;
	private String description;
	private int intValue;
	private Date dateValue;
	private float floatValue;
	private double doubleValue;
	private boolean booleanValue;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getIntValue() { return intValue; }
	public void setIntValue(int intValue) { this.intValue = intValue; }
	public Date getDateValue() { return dateValue; }
	public void setDateValue(Date dateValue) { this.dateValue = dateValue; }
	public float getFloatValue() { return floatValue; }
	public void setFloatValue(float floatValue) { this.floatValue = floatValue; }
	public double getDoubleValue() { return doubleValue; }
	public void setDoubleValue(double doubleValue) { this.doubleValue = doubleValue; }
	public boolean getBooleanValue() { return booleanValue; }
	public void setBooleanValue(boolean booleanValue) { this.booleanValue = booleanValue; }

	/**
	 * Lists every field as name=value in declaration order. Java string conversion prints a null
	 * as "null" and non-finite floats and doubles as Infinity, -Infinity or NaN.
	 */
	public String toString() {
		return "Person name=" + name + ", description=" + description + ", intValue=" + intValue + ", dateValue=" + dateValue
				+ ", floatValue=" + floatValue + ", doubleValue=" + doubleValue + ", booleanValue=" + booleanValue;
	}
}

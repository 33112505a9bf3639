/*
 * Carries one co-driver's identity for reporting: a numeric driver id, a user name and a first and
 * last name, each with a plain getter and setter.
 */
package modelClasses;

public class CoDriverReport {
	/**
	 * A primitive int, so it reads 0 rather than null when never set.
	 */
	private int hosDriverId;
	private String hosUserName;
	private String firstName;
	private String lastName;

	public int getHosDriverId() { return hosDriverId; }
	public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }
	public String getHosUserName() { return hosUserName; }
	public void setHosUserName(String hosUserName) { this.hosUserName = hosUserName; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
}

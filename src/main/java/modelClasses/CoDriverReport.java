package modelClasses;

public class CoDriverReport {
	private int hosDriverId;
	private String firstName;
	private String lastName;
	private String hosUserName;

	public int getHosDriverId() { return hosDriverId; }
	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getHosUserName() { return hosUserName; }
}

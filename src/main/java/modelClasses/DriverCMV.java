package modelClasses;

public class DriverCMV {
	private int hosDriverId;
	private String lastName;
	private String firstName;

	public int getHosDriverId() { return hosDriverId; }
	public String getLastName() { return lastName; }
	public String getFirstName() { return firstName; }
}

package modelClasses;

public class CMV {
	private String tractorNumber;
	private String tractorVin;

	public String getTractorNumber() { return tractorNumber; }
	public String getTractorVin() { return tractorVin; }
}

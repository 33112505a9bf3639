package modelClasses.dvir;

public class InspectionElement {
	private int resourceId;
	private String text;
	private String minorDefects;
	private String majorDefects;

	public int getResourceId() { return resourceId; }
	public String getText() { return text; }
	public String getMinorDefects() { return minorDefects; }
	public String getMajorDefects() { return majorDefects; }
}

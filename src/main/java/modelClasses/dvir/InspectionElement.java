/*
 * One inspection element: a resource id and display text, with two separate lists of
 * InspectionPoint, one for minor and one for major defects. Each list is stored as the setter
 * receives it and is null until a setter runs.
 */
package modelClasses.dvir;

import java.util.List;

public class InspectionElement {
	private int resourceId;
	private String text;
	private List<InspectionPoint> minorDefects;
	private List<InspectionPoint> majorDefects;

	public int getResourceId() { return resourceId; }
	public void setResourceId(int resourceId) { this.resourceId = resourceId; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public List<InspectionPoint> getMinorDefects() { return minorDefects; }
	public void setMinorDefects(List<InspectionPoint> minorDefects) { this.minorDefects = minorDefects; }
	public List<InspectionPoint> getMajorDefects() { return majorDefects; }
	public void setMajorDefects(List<InspectionPoint> majorDefects) { this.majorDefects = majorDefects; }
}

/*
 * One selectable defect point: a resource id and its text, a free-text remark, two int flags for
 * the mechanic and other reviews, and a boolean selection. The int flags start at 0 and the
 * boolean at false, so a new point has every flag cleared until a setter runs. The selection is
 * kept apart from the two review flags, and no method here links them.
 */
package modelClasses.dvir;

public class InspectionPoint {
	private int resourceId;
	private String resourceText;
	private String remark;
	private int mechanicReviewSelected;
	private int otherReviewSelected;

	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getResourceId() { return resourceId; }
	public void setResourceId(int resourceId) { this.resourceId = resourceId; }
	public String getResourceText() { return resourceText; }
	public void setResourceText(String resourceText) { this.resourceText = resourceText; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public int getMechanicReviewSelected() { return mechanicReviewSelected; }
	public void setMechanicReviewSelected(int mechanicReviewSelected) { this.mechanicReviewSelected = mechanicReviewSelected; }
	public int getOtherReviewSelected() { return otherReviewSelected; }
	public void setOtherReviewSelected(int otherReviewSelected) { this.otherReviewSelected = otherReviewSelected; }
}

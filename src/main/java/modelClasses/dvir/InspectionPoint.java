package modelClasses.dvir;

public class InspectionPoint {
	private boolean selected;
	private String mechanicReviewSelected;
	private String otherReviewSelected;
	private int resourceId;
	private String resourceText;
	private String remark;

	public boolean isSelected() { return selected; }
	public String getMechanicReviewSelected() { return mechanicReviewSelected; }
	public String getOtherReviewSelected() { return otherReviewSelected; }
	public int getResourceId() { return resourceId; }
	public String getResourceText() { return resourceText; }
	public String getRemark() { return remark; }
}

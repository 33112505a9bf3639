/*
 * Carries a driver id, document id, action text, optional image bytes and a boxed response code
 * that stays null until set; the image and code are write-only, the rest read-only.
 */
package modelClasses.requests;

public class DocumentActionRequest {
	private int hosDriverId;
	private int hosDocumentId;
	private byte[] image;
	private String action;
	private Integer responseCode;

	public int getHosDriverId() { return hosDriverId; }
	public int getHosDocumentId() { return hosDocumentId; }
	public void setImage(byte[] image) { this.image = image; }
	public String getAction() { return action; }
	public void setResponseCode(Integer responseCode) { this.responseCode = responseCode; }
}

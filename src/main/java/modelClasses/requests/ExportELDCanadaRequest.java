package modelClasses.requests;

import java.util.List;

public class ExportELDCanadaRequest {
	private int hOSClientId;
	private int hOSDriverId;
	private String fileComment;
	private String destinations;
	private List<FilesRequest> files;
	private String eLDIdentifier;
	private int eLDCertificationId;

	// CTOR? boolean,boolean
	public void setHOSClientId(int hOSClientId) { this.hOSClientId = hOSClientId; }
	public void setHOSDriverId(int hOSDriverId) { this.hOSDriverId = hOSDriverId; }
	public void setFileComment(String fileComment) { this.fileComment = fileComment; }
	public void setDestinations(String destinations) { this.destinations = destinations; }
	public void setFiles(List<FilesRequest> files) { this.files = files; }
	public void setELDIdentifier(String eLDIdentifier) { this.eLDIdentifier = eLDIdentifier; }
	public void setELDCertificationId(int eLDCertificationId) { this.eLDCertificationId = eLDCertificationId; }
}

/*
 * Read-only result code plus the DVIR report uploads returned with it.
 */
package modelClasses.responses;

import java.util.List;

import modelClasses.dvir.UploadDVIRReportRequest;

public class ReportsActionResponse {
	private int code;
	private List<UploadDVIRReportRequest> data;

	public int getCode() { return code; }
	public List<UploadDVIRReportRequest> getData() { return data; }
}

package modelClasses.dvir;

public class UploadDVIRReportRequest {

	// TODO convertReportServiceToReportRequest(ReportService,byte[])
}

package modelClasses.dtc;

import java.util.List;

public class DTCReport {
	private int dtcReportId;
	private List<DTCCodeReport> codes;
	private int hosDriverId;

	public int getDtcReportId() { return dtcReportId; }
	public void setDtcReportId(int dtcReportId) { this.dtcReportId = dtcReportId; }
	public List<DTCCodeReport> getCodes() { return codes; }
	public void setCodes(List<DTCCodeReport> codes) { this.codes = codes; }
	public int getHosDriverId() { return hosDriverId; }
}

/*
 * Carries a tractor id, tractor number and client id with getters only, so they hold their
 * defaults unless filled elsewhere.
 */
package modelClasses.requests;

public class DVIRReportsRequest {
	private int tractorId;
	private String tractorNumber;
	private int hOSClientId;

	public int getTractorId() { return tractorId; }
	public String getTractorNumber() { return tractorNumber; }
	public int getHOSClientId() { return hOSClientId; }
}

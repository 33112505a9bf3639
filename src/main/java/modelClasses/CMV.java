/*
 * Pairs a tractor number with its VIN as two mutable strings, both null until set.
 */
package modelClasses;

public class CMV {
	private String tractorNumber;
	private String tractorVin;

	public String getTractorNumber() { return tractorNumber; }
	public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
	public String getTractorVin() { return tractorVin; }
	public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin; }
}

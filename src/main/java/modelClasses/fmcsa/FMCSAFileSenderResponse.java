/*
 * Plain holder pairing an integer result, a parsed FMCSAResponse and a boolean flag, all set by
 * the constructor and changeable through setters.
 */
package modelClasses.fmcsa;

public class FMCSAFileSenderResponse {
	private int response;
	private FMCSAResponse fmcsaResponse;
	private boolean isWebServiceControl;

	/**
	 * No argument is checked, so fmcsaResponse may be null and getFmcsaResponse then returns null.
	 */
	public FMCSAFileSenderResponse(int response, FMCSAResponse fmcsaResponse, boolean isWebServiceControl) {
		this.response = response;
		this.fmcsaResponse = fmcsaResponse;
		this.isWebServiceControl = isWebServiceControl;
	}

	public FMCSAResponse getFmcsaResponse() {
		return fmcsaResponse;
	}

	public boolean getIsWebServiceControl() {
		return isWebServiceControl;
	}

	public int getResponse() {
		return response;
	}

	public void setFmcsaResponse(FMCSAResponse fmcsaResponse) {
		this.fmcsaResponse = fmcsaResponse;
	}

	public void setIsWebServiceControl(boolean isWebServiceControl) {
		this.isWebServiceControl = isWebServiceControl;
	}

	public void setResponse(int response) {
		this.response = response;
	}
}

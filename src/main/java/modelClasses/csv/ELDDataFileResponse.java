package modelClasses.csv;

import java.util.List;

public class ELDDataFileResponse {
	private int response;
	private List<File> filesRequestList;

	// CTOR? int
	public void setResponse(int response) { this.response = response; }
	public void setFilesRequestList(List<File> filesRequestList) { this.filesRequestList = filesRequestList; }
}

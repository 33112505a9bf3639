/*
 * Pairs a numeric response code, fixed at construction but changeable by setter, with a list of
 * messages and a list of files.
 */
package modelClasses.csv;

import java.io.File;
import java.util.List;

public class ELDDataFileResponse {
	private int response;
	private List<String> messageList;
	/**
	 * Both lists stay null until their setters run, so readers must check for null.
	 */
	private List<File> filesRequestList;

	public ELDDataFileResponse(int response) {
		this.response = response;
	}

	public int getResponse() { return response; }
	public void setResponse(int response) { this.response = response; }
	public List<String> getMessageList() { return messageList; }
	public void setMessageList(List<String> messageList) { this.messageList = messageList; }
	public List<File> getFilesRequestList() { return filesRequestList; }
	public void setFilesRequestList(List<File> filesRequestList) { this.filesRequestList = filesRequestList; }
}

/*
 * Wraps a list of files for an app log upload; the list can only be set.
 */
package modelClasses.requests;

import java.util.List;

public class SendAppLogDataRequest {
	private List<FilesRequest> files;

	public void setFiles(List<FilesRequest> files) { this.files = files; }
}

/*
 * Carries a file to send together with its comment and a web-interface flag; the longer
 * constructor also takes a subject and sender, and the three-argument one leaves both null.
 */
package modelClasses.fmcsa;

import java.io.File;

public class FMCSAFileSenderRequest {
	private File file;
	private String fileComment;
	private Boolean isWebInterface;
	private String subject;
	private String from;

	/**
	 * Subject and from stay null here until their setters are called.
	 */
	public FMCSAFileSenderRequest(File file, String fileComment, Boolean isWebInterface) {
		this.file = file;
		this.fileComment = fileComment;
		this.isWebInterface = isWebInterface;
	}

	public FMCSAFileSenderRequest(File file, String fileComment, String subject, String from, Boolean isWebInterface) {
		this.file = file;
		this.fileComment = fileComment;
		this.subject = subject;
		this.from = from;
		this.isWebInterface = isWebInterface;
	}

	public File getFile() {
		return file;
	}

	public String getFileComment() {
		return fileComment;
	}

	public String getFrom() {
		return from;
	}

	public Boolean getIsWebInterface() {
		return isWebInterface;
	}

	public String getSubject() {
		return subject;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileComment(String fileComment) {
		this.fileComment = fileComment;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Takes text rather than a Boolean: null stays null, and Boolean.valueOf yields true only for
	 * "true" in any letter case, so "yes" or "1" become false.
	 */
	public void setIsWebInterface(String from) {
		this.isWebInterface = from == null ? null : Boolean.valueOf(from);
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}

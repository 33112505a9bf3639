// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {
	public DocumentException(String message) {
		super(message);
	}
}

// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
	public Document() {
		super();
	}

	public Document(com.lowagie.text.Rectangle pageSize) {
		super(pageSize);
	}

	public Document(com.lowagie.text.Rectangle pageSize, float left, float right, float top, float bottom) {
		super(pageSize, left, right, top, bottom);
	}
}

// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {
	public Phrase() {
		super();
	}

	public Phrase(String text) {
		super(text);
	}

	public Phrase(String text, com.lowagie.text.Font font) {
		super(text, font);
	}
}

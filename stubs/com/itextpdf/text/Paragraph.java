// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {
	public Paragraph() {
		super();
	}

	public Paragraph(String text) {
		super(text);
	}

	public Paragraph(String text, com.lowagie.text.Font font) {
		super(text, font);
	}

	public Paragraph(com.lowagie.text.Chunk chunk) {
		super(chunk);
	}

	public Paragraph(com.lowagie.text.Phrase phrase) {
		super(phrase);
	}
}

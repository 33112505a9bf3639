// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk {
	public Chunk(String content, com.lowagie.text.Font font) {
		super(content, font);
	}

	public Chunk(String content) {
		super(content);
	}
}

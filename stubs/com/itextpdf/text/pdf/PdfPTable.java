// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {
	public PdfPTable(int columns) {
		super(columns);
	}

	public PdfPTable(float[] relativeWidths) {
		super(relativeWidths);
	}
}

// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
	public PdfPCell() {
		super();
	}

	public PdfPCell(com.lowagie.text.Phrase phrase) {
		super(phrase);
	}

	public PdfPCell(com.lowagie.text.Image image) {
		super(image);
	}

	public PdfPCell(com.lowagie.text.Image image, boolean fit) {
		super(image, fit);
	}

	public PdfPCell(com.lowagie.text.pdf.PdfPTable table) {
		super(table);
	}
}

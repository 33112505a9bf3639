// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
	public Rectangle(com.lowagie.text.Rectangle rect) {
		super(rect);
	}

	public Rectangle(float urx, float ury) {
		super(urx, ury);
	}
}

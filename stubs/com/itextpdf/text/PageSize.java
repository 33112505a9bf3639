// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class PageSize {
	public static final Rectangle LETTER = new Rectangle(com.lowagie.text.PageSize.LETTER);
	public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);
}

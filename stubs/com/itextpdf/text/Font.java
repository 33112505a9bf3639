// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

import java.awt.Color;

public class Font extends com.lowagie.text.Font {
	public enum FontFamily {
		COURIER(com.lowagie.text.Font.COURIER), HELVETICA(com.lowagie.text.Font.HELVETICA), TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN),
		SYMBOL(com.lowagie.text.Font.SYMBOL), ZAPFDINGBATS(com.lowagie.text.Font.ZAPFDINGBATS);

		final int family;

		FontFamily(int family) {
			this.family = family;
		}
	}

	public Font(FontFamily family, float size, int style, Color color) {
		super(family.family, size, style, color);
	}

	public Font(FontFamily family, float size, int style) {
		super(family.family, size, style);
	}

	public Font(FontFamily family, float size) {
		super(family.family, size);
	}
}

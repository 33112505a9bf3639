// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

import java.awt.Color;

public class BaseColor extends Color {
	public static final BaseColor WHITE = new BaseColor(255, 255, 255);
	public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);
	public static final BaseColor DARK_GRAY = new BaseColor(64, 64, 64);
	public static final BaseColor BLACK = new BaseColor(0, 0, 0);

	public BaseColor(int red, int green, int blue) {
		super(red, green, blue);
	}
}

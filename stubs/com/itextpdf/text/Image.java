// Stand-in for iText 5 (com.itextpdf.text), whose licence rules it out here: hands the work to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {
	public Image(com.lowagie.text.Image image) {
		super(image);
	}

	public static Image getInstance(String filename) throws IOException {
		return new Image(com.lowagie.text.Image.getInstance(filename));
	}

	public static Image getInstance(byte[] data) throws IOException {
		return new Image(com.lowagie.text.Image.getInstance(data));
	}
}

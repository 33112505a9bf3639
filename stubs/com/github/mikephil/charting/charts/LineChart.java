// Stand-in for MPAndroidChart's LineChart (not served here): a plain View that subclasses draw on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

public class LineChart extends View {
	public LineChart(Context context) {
		super(context);
	}
}

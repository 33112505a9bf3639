package modelClasses;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	private final List<double[]> points = new ArrayList<>();

	public void addPoint(double x, double y) {
		points.add(new double[]{x, y});
	}

	/** Even-odd ray casting over the points in the order they were added (same axes as addPoint). */
	public boolean contains(double x, double y) {
		boolean inside = false;
		for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
			double[] a = points.get(i);
			double[] b = points.get(j);
			if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) inside = !inside;
		}
		return inside;
	}

}

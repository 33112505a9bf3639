package modelClasses;

public class Polygon {

	// TODO addPoint(double,double)
	// TODO contains(double,double)
}

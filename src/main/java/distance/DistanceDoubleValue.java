package distance;

public class DistanceDoubleValue {
	private double distance;
	private int provider;

	public DistanceDoubleValue(double distance, int provider) {
		this.distance = distance;
		this.provider = provider;
	}

	public double getDistance() { return distance; }
	public int getProvider() { return provider; }
}

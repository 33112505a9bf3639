package distance;

public class DistanceDoubleValue {
}

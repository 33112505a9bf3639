package modelClasses.geolocation;

public class GeoLocation {

	// TODO GetDescription()
}

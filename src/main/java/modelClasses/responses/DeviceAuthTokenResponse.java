package modelClasses.responses;

public class DeviceAuthTokenResponse {
}

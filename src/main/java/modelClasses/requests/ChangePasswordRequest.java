package modelClasses.requests;

public class ChangePasswordRequest {
}

package modelClasses.requests;

public class UpdateDriverRequest {
}

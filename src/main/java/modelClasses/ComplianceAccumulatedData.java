package modelClasses;

public class ComplianceAccumulatedData {
}

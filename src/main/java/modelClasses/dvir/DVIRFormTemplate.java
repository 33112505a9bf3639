package modelClasses.dvir;

public enum DVIRFormTemplate {
	CANADA_SCHEDULE_1, CANADA_SCHEDULE_1_WITHOUT_CTPAT, CRANE, CUSTOM_TEMPLATE;
}

package modelClasses.dvir;

public enum DVIRFormType {
	;
}

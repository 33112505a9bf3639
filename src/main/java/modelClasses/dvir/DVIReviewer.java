package modelClasses.dvir;

public enum DVIReviewer {
	;
}

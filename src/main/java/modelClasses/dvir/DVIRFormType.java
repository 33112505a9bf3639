/*
 * Pre-trip and post-trip inspection kinds, each carrying its display text.
 */
package modelClasses.dvir;

public enum DVIRFormType {
	PRE_TRIP("Pre-trip"), POST_TRIP("Post-trip");

	private final String value;

	DVIRFormType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Stages of a report's certification, each with a fixed int code equal to its ordinal.
 */
package modelClasses.dvir;

public enum DVIRProgress {
	IN_PROGRESS(0), CERTIFIED_BY_DRIVER(1), CERTIFIED_BY_CO_DRIVER(2), CERTIFIED_BY_MECHANIC(3), CERTIFIED_BY_OTHER(4);

	private final int code;

	DVIRProgress(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

/*
 * Holds one log record for storage: level, time, tag and message, set only through the constructor
 * and read through getters.
 */
package apollo.hos.logger;

public class LogObjForDB {
	private String level;
	private long time;
	private String tag;
	private String message;

	public LogObjForDB(String level, long time, String tag, String message) {
		this.level = level;
		this.time = time;
		this.tag = tag;
		this.message = message;
	}

	public String getLevel() { return level; }
	public long getTime() { return time; }
	public String getTag() { return tag; }
	public String getMessage() { return message; }
}

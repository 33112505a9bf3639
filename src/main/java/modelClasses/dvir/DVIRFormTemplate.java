package modelClasses.dvir;

/** DVIR form templates: the built-in ones by id and name; any other id is a carrier's custom template. */
public enum DVIRFormTemplate {
	CUSTOM_TEMPLATE(0, "CUSTOM"), STANDARD(1, "STANDARD"), CRANE(2, "CRANE"), CANADA_SCHEDULE_1(3, "CANADA_SCHEDULE_1"),
	CANADA_SCHEDULE_1_WITHOUT_CTPAT(4, "CANADA_SCHEDULE_1_WITHOUT_CTPAT");

	private final int id;
	private final String name;

	DVIRFormTemplate(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public static DVIRFormTemplate getDDVIRFormTemplate(int id) {
		for (DVIRFormTemplate t : values()) {
			if (t.id == id) return t;
		}
		return CUSTOM_TEMPLATE;
	}

	public static DVIRFormTemplate getDDVIRFormTemplateByName(String name) {
		for (DVIRFormTemplate t : values()) {
			if (t.name.equalsIgnoreCase(name)) return t;
		}
		return null;
	}
}

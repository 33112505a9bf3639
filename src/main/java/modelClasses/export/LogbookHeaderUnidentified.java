package modelClasses.export;

/** The unidentified-driving report's header: the same fields as the driver's logbook header. */
public class LogbookHeaderUnidentified extends LogbookHeader {
}

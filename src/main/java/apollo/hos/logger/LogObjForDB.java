package apollo.hos.logger;

public class LogObjForDB {

	// CTOR? String,long,String,String
}

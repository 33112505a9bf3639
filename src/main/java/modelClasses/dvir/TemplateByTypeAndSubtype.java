package modelClasses.dvir;

public class TemplateByTypeAndSubtype {
}

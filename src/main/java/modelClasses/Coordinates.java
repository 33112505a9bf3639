package modelClasses;

public class Coordinates {
}

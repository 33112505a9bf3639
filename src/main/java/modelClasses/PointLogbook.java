package modelClasses;

public class PointLogbook {
}

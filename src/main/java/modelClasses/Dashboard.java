package modelClasses;

public class Dashboard {
	private long next30Break;

	public void setNext30Break(long next30Break) { this.next30Break = next30Break; }
}

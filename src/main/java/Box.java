public class Box {

	public Box() {
	}

	int left;
	int top;
	int right;
	int bottom;
}

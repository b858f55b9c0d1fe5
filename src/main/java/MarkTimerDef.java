public class MarkTimerDef {

	public MarkTimerDef() {
	}

	int left;
	int top;
	int right;
	int bottom;
}

/**
 * Plain data holder: a type code, interval bounds and a chance.
 */
public class MarkTimerDef {

	public MarkTimerDef() {
	}

	int typeCode;
	int minInterval;
	int maxInterval;
	int chance;
}

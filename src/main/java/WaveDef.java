/**
 * Plain data holder: feeder mode, colour bytes, grouping and step range.
 */
class WaveDef
{

	public WaveDef()
	{
	}

	int feederMode;
	byte colors[];
	int groupSize;
	int groupInterval;
	int rollInProgress;
	int colorScriptIndex;
	int stepCount;
	int firstStep;
	int lastStep;
}

/**
 * Tracks a position in GameWorld.scheduleSteps and the time spent there; it starts at -1, so the
 * first advance lands on step 0, and the getters need a valid index first.
 */
class Schedule
{

	/**
	 * Resets elapsed and extra along with the index.
	 */
	public void setIndex(int i)
	{
		index = i;
		elapsed = 0;
		extra = 0;
	}

	public int getCurrentValue()
	{
		return GameWorld.scheduleSteps[index].value;
	}

	public int getTrigger()
	{
		return GameWorld.scheduleSteps[index].trigger;
	}

	public int getThreshold()
	{
		return GameWorld.scheduleSteps[index].threshold;
	}

	public int getElapsed()
	{
		return elapsed;
	}

	public void addElapsed(int ms)
	{
		elapsed = elapsed + ms;
	}

	public Schedule()
	{
		setIndex(-1);
	}

	/**
	 * Follows jumpTo only once, not chained, and resets elapsed; stepping past the table end makes
	 * the array access throw.
	 */
	public int advance(int first, int last)
	{
		ScheduleStep def = GameWorld.scheduleSteps[++index];
		// a definition may redirect to another index
		if(def.jumpTo != -1)
			index = def.jumpTo;
		elapsed = 0;
		return GameWorld.scheduleSteps[index].value;
	}

	int index;
	int elapsed;
	int extra;
}

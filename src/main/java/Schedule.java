class Schedule
{

	public void setIndex(int i)
	{
		index = i;
		count = 0;
		extra = 0;
	}

	public int getCurrentValue()
	{
		return GameWorld.vertexDefs[index].value;
	}

	public int getCurrentFirst()
	{
		return GameWorld.vertexDefs[index].x;
	}

	public int getCurrentSecond()
	{
		return GameWorld.vertexDefs[index].y;
	}

	public int getCount()
	{
		return count;
	}

	public void addCount(int i)
	{
		count = count + i;
	}

	public Schedule()
	{
		setIndex(-1);
	}

	public int advance(int i, int j)
	{
		ScheduleStep def = GameWorld.vertexDefs[++index];
		// a definition may redirect to another index
		if(def.edge != -1)
			index = def.edge;
		count = 0;
		return GameWorld.vertexDefs[index].value;
	}

	int index;
	int count;
	int extra;
}

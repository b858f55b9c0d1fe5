class ItemTracker
{

	public void setIndex(int i)
	{
		index = i;
		count = 0;
		extra = 0;
	}

	public int getCurrentValue()
	{
		return Scene.vertexDefs[index].value;
	}

	public int getCurrentFirst()
	{
		return Scene.vertexDefs[index].first;
	}

	public int getCurrentSecond()
	{
		return Scene.vertexDefs[index].second;
	}

	public int getCount()
	{
		return count;
	}

	public void addCount(int i)
	{
		count = count + i;
	}

	public ItemTracker()
	{
		setIndex(-1);
	}

	public int advance(int i, int j)
	{
		VertexDef def = Scene.vertexDefs[++index];
		// a definition may redirect to another index
		if(def.nextIndex != -1)
			index = def.nextIndex;
		count = 0;
		return Scene.vertexDefs[index].value;
	}

	int index;
	int count;
	int extra;
}

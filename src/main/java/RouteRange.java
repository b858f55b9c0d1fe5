class RouteRange
{

	public RouteRange()
	{

	}

	int x;
	int y;
	int z;
}

/**
 * A count with first and last indices, all zero after construction.
 */
class RouteRange
{

	public RouteRange()
	{

	}

	int count;
	int first;
	int last;
}

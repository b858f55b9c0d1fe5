class Triple
{

	public Triple()
	{

	}

	int x;
	int y;
	int z;
}

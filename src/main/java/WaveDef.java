class WaveDef
{

	public WaveDef()
	{
	}

	int id;
	byte bytes[];
	int width;
	int height;
	int originX;
	int originY;
	int frameCount;
	int frameWidth;
	int frameHeight;
}

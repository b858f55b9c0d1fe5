/**
 * Three-component integer vector.
 */
class Vector3
{
	int xComp;
	int yComp;
	int zComp;
}

/**
 * Three-component integer vector.
 */
class LevelRecord
{
	int status;
	int bestScore;
	int bestTime;
}

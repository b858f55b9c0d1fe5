/**
 * A level's saved record: status, best score and best time.
 */
class LevelRecord
{
	int status;
	int bestScore;
	int bestTime;
}

/** Record 140, a track route: wave index (waveDefs) and the range of its schedule in scheduleSteps (-1 if none). */
class RouteDef {
	int waveIndex;
	int stepCount;
	int firstStep;
	int lastStep;
}

/**
 * Holds one level's indices plus speed scale, score target and par time.
 */
class LevelDef {
  int sceneIndex;
  int routeRangeIndex;
  int markRollIndex;
  int markTimerIndex;
  int chainMarkIndex;

  int dangerCurveIndex;
  int speedScale;
  int scoreTarget;
  int parTime;
}

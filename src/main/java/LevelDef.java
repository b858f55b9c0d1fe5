class LevelDef {
  int posX;
  int posY;
  int width;
  int height;
  int time;

  int patternIndex;
  int scaleLimit;
  int defaultDelay;
  int bonusLimit;
}

class Frame {
  int posX;
  int posY;
  int width;
  int height;
  int time;

  int flagF;
  int flagG;
  int flagH;
  int flagI;
}

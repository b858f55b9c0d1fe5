public class ChainMarkDef
{
  int x;

  int y;

  int width;

  int height;

  int speed;

  int frame;

  int flags;
}

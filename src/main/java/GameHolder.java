public class GameHolder
{
  public static Track game;
}

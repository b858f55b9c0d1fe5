public class GameHolder
{
  public static Track track;
}

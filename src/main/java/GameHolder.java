public class GameHolder
{
  public static GameWorld2 game;
}

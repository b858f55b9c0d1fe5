public class GameWorld2
{
  public Tile[] slots;

  public int cursor = 0;

  public Position posA;

  public Position posB;

  public Position posC;

  public Animator collider;

  public Animator collider2;

  public UnitAgent renderer;

  public ItemTracker clock;

  public int count;

  public ListNode owner;

  public RegionDef parent;

  public GameObject activeTrack;

  public int speedLimit;

  public int lives;

  public int score;

  public boolean paused;

  public boolean visible;

  public boolean ready;

  public int itemKind;

  public int itemTimer;

  public GameWorld2()
  {
    slots = new Tile[150];
    for (int idx = 0; idx < slots.length; idx++)
    {
      slots[idx] = new Tile();
    }
    clock = new ItemTracker();
    renderer = new UnitAgent();
    owner = new ListNode();
    posA = new Position();
    posB = new Position();
    posC = new Position();
    collider = new Animator();
    ListUtil.initSelf(owner);
    paused = false;
    visible = true;
    ready = false;
    speedLimit = FixedMath.toFixed(100);
    lives = 0;
    activeTrack = null;
    parent = null;
    score = 0;
  }
}

public class Track
{
  public Tile[] slots;

  public int cursor = 0;

  public Position posA;

  public Position posB;

  public Position posC;

  public Hole collider;

  public Hole collider2;

  public ChainFeeder renderer;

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

  public Track()
  {
    slots = new Tile[150];
    for (int idx = 0; idx < slots.length; idx++)
    {
      slots[idx] = new Tile();
    }
    clock = new ItemTracker();
    renderer = new ChainFeeder();
    owner = new ListNode();
    posA = new Position();
    posB = new Position();
    posC = new Position();
    collider = new Hole();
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

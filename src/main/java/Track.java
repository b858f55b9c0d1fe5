/**
 * Holds one track's state: a preallocated pool of 150 TrackNode objects with nodeCount starting at
 * 0, two entrance positions and posC, a hole, a feeder, a schedule and a ball list. The
 * constructor builds all of these up front and initialises balls through ListUtil.initSelf.
 * progress starts at 100 in fixed point, and pusher, route and attachedHole start null.
 */
public class Track
{
  public TrackNode[] nodes;

  public int nodeCount = 0;

  public Position entranceA;

  public Position entranceB;

  public Position posC;

  public Hole hole;

  public Hole attachedHole;

  public ChainFeeder feeder;

  public Schedule schedule;

  public int type;

  public ListNode balls;

  public RouteDef route;

  public GameObject pusher;

  public int progress;

  public int dangerLevel;

  public int holeTime;

  public boolean loaded;

  public boolean rolledIn;

  public boolean rushing;

  public int motionMode;

  public int motionTimer;

  public Track()
  {
    nodes = new TrackNode[150];
    for (int idx = 0; idx < nodes.length; idx++)
    {
      nodes[idx] = new TrackNode();
    }
    schedule = new Schedule();
    feeder = new ChainFeeder();
    balls = new ListNode();
    entranceA = new Position();
    entranceB = new Position();
    posC = new Position();
    hole = new Hole();
    ListUtil.initSelf(balls);
    loaded = false;
    rolledIn = true;
    rushing = false;
    progress = FixedMath.toFixed(100);
    dangerLevel = 0;
    pusher = null;
    route = null;
    holeTime = 0;
  }
}

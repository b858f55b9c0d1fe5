/**
 * Holds up to sixteen reusable Gap records per frame, and runs one frame: world update, state
 * update, then any queued sound.
 */
public class GapQueue
{
	public static int poolIndex;
	public static Gap[] pool;
	public static void initPool()
	{
		pool = new Gap[16];
		for (int i = 0; i < pool.length; i++)
		{
			pool[i] = new Gap();
		}
	}

	public static void enqueue(ListNode node, Track track)
	{
		// Once the pool is full, further entries are silently dropped; initPool must run first.
		if (poolIndex < pool.length)
		{
			pool[poolIndex].ball = node;
			pool[poolIndex].track = track;
			poolIndex++;
		}
	}

	public static void processFrame(FrameContext frame)
	{
		GameState.pendingSound = -1;
		if (GameState.state != 0 && GameState.state != 1 && GameState.state != 2 && GameState.state != 4)
		{
			GameWorld.update(frame);
		}
		GameState.updateState(frame);
		poolIndex = 0;
		if (GameState.pendingSound != -1)
		{
			SoundPlayer.playThrottled(GameState.pendingSound, false);
		}
	}
}

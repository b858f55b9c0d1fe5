/**
 * Per-frame data handed to updates, including elapsed time and the current track.
 */
class FrameContext
{
	int elapsed;
	int seconds;
	int loadedIndex;
	Track track;
	ListNode headNode;
}

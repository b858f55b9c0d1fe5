class FrameContext
{
	int elapsed;
	int frameCounter;
	int tickCount;
	Track activeState;
	ListNode headNode;
}

class FrameContext
{
	int elapsed;
	int frameCounter;
	int tickCount;
	GameWorld2 activeState;
	ListNode headNode;
}

/** Record 160, one step of a wave schedule: x = trigger kind, y = threshold, edge = jump, value = rule index. */
class ScheduleStep {
	int x;
	int y;
	int kind;
	int edge;
	int value;
	int index;
}

/** Record 160, one step of a wave schedule: trigger kind, threshold, jump, value = rule index. */
class ScheduleStep {
	int trigger;
	int threshold;
	int kind;
	int jumpTo;
	int value;
	int index;
}

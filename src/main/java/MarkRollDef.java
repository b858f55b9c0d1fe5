/** Record 300, the special-ball tier roll table (limits out of 1024). */
class MarkRollDef {
	int typeCode;
	int rollRange;
	int tier4Limit;
	int tier6Limit;
	int tier3Limit;
	int extraLimit;
	int tier5Limit;
	int tier0Limit;
	int tier2Limit;
	int tier1Limit;
	int floorLimit;
}

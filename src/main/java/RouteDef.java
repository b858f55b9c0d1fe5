/** Record 140, a track route: wave index (barDefs) and the range of its schedule in vertexDefs (-1 if none). */
class RouteDef {
	int id;
	int count;
	int first;
	int last;
}

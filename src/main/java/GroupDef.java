/** Record 180. */
class GroupDef {
	/**
	 * Both fields stay zero until assigned, since the class has no constructor or methods.
	 */
	int id;
	int count;
}

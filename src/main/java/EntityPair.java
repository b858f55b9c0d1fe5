class EntityPair
{
  ListNode first;

  GameWorld2 second;
}

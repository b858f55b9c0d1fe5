class EntityPair
{
  ListNode first;

  Track second;
}

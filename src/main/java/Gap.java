/**
 * Pairs a ball's list node with a track, as plain data with no behaviour.
 */
class Gap
{
  ListNode ball;

  Track track;
}

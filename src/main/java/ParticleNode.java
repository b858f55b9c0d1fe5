/**
 * Doubly linked list node holding one Particle; Particle.updateAll and drawAll walk these nodes
 * backward through prev.
 */
class ParticleNode
{
  ParticleNode prev;

  ParticleNode next;

  private Particle payload;

  public Particle getPayload()
  {
    return payload;
  }

  public void setPayload(Particle payload)
  {
    this.payload = payload;
  }

  public ParticleNode getPrev()
  {
    return prev;
  }
}

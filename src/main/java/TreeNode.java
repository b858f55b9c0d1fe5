class TreeNode
{
  TreeNode parent;

  TreeNode nextSibling;

  private Data payload;

  public Data getPayload()
  {
    return payload;
  }

  public void setPayload(Data payload)
  {
    this.payload = payload;
  }

  public TreeNode getParent()
  {
    return parent;
  }
}

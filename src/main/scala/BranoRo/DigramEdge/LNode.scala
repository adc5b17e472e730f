package BranoRo.DigramEdge

/**
 * A graph node with an id and a label. Equality and hash go by id alone, so a node can be looked
 * up with new LNode(id). aware is a flag that the node DFS traversals flip.
 */
class LNode(id: Int, label: String = "") {
  var aware: Boolean = false

  def getId: Int = id
  def getLabel: String = label

  override def equals(that: Any): Boolean = that match {
    case that: LNode => id == that.getId
    case _ => false
  }
  override def hashCode(): Int = id.hashCode
  override def toString: String = "(" + id + "," + label + ")"
}

/** Orders nodes by id. */
object NodeOrdering extends Ordering[LNode] {
  def compare(x: LNode, y: LNode): Int = x.getId compare y.getId
}

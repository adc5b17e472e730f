package BranoRo.HyperEdge

import BranoRo.DigramEdge.{LNode, NodeOrdering}
import scalax.collection.edge.{LHyperEdge, LkDiHyperEdge, LkHyperEdge}
import scalax.collection.GraphPredef._
import scalax.collection.mutable.Graph

/** Unlabeled digram for hypergraphs
  * Takes two edges and an external nodes definition and calculates the digram that this would represent
  * */
class LUDigram(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode], extIds: Iterable[Int], X: GraphSize) {
  // ____________ CALCULATES THE MOST RESTRICTED DIGRAM ____________
  private val e1Nodes = e1.toSet
  private val e2Nodes = e2.toSet
  private val newNodes = 0 until (e1Nodes ++ e2Nodes).size // new nodes must be numbered from 0 to (#Nodes - 1) to match NT_Old:a1^2^...^n format for our NTs
  private val onlyE1 = (e1Nodes -- e2Nodes).toList.sorted(NodeOrdering)
  private val onlyE2 = (e2Nodes -- e1Nodes).toList.sorted(NodeOrdering)
  private val interface= (e1Nodes intersect e2Nodes).toList.sorted(NodeOrdering)
  /**
   * Ids of nodes only in e1 come first, then shared ones, then those only in e2, each group in
   * NodeOrdering. For example, e1 on {5,7} and e2 on {7,9} give 5->0, 7->1 and 9->2, so shared
   * nodes always sit between the two private groups.
   */
  val nodeMap: Map[Int, Int] = (onlyE1.map(_.getId) ++ interface.map(_.getId) ++ onlyE2.map(_.getId)).zip(newNodes).toMap
  private val digramNodes1 = e1.map(n => new LNode(nodeMap(n.getId), n.getLabel))
  private val digramNodes2 = e2.map(n => new LNode(nodeMap(n.getId), n.getLabel))
	// if it is possible to construct a nonhyper edge we do so
	private def constructDigramEdge(nodes: Iterable[LNode], lbl: String, e: LHyperEdge[LNode]): LHyperEdge[LNode] = {
		if (e.isDirected)
			if (nodes.size != 2)
				LkDiHyperEdge(nodes)(lbl)
			else
				LkDiHyperEdge(nodes.head, nodes.last)(lbl)
		else
			if (nodes.size != 2)
				LkHyperEdge(nodes)(lbl)
			else
				LkHyperEdge(nodes.head, nodes.last)(lbl)
	}

  val internalE1: LHyperEdge[LNode] = constructDigramEdge(digramNodes1, e1.label.toString, e1)
  val internalE2: LHyperEdge[LNode] = constructDigramEdge(digramNodes2, e2.label.toString, e2)
  val d: Graph[LNode, LHyperEdge] = Graph[LNode, LHyperEdge](internalE1, internalE2)
  // ____________ DETAILED DIGRAM ATTRIBUTES USED FOR EQUALITY AND HASHING ____________
  // in order to achieve uniqueness over our digram "types" we need exact equality not up to isomorphism
  // so we use a most restricted form of the digram and additional attributes to ensure equality corresponds to equality of the underlying graph
  // simplifiedE1 and E2 are equal only if the edges are equal (only possible if they have the same external nodes attached in the same order)
  // and their labels are equal (same structure if they're NTs and same terminal label otherwise)
  // External nodes must be ordered by their attachment nodes in nonterminals
  // so external node order only depends on which nodes are incident to edges
  val external: Vector[LNode] = extIds.map(i => d.get(new LNode(nodeMap(i))).value).toVector.sorted(NodeOrdering)
  // Records labels of non-external nodes under their new ids, so digrams that differ only in
  // internal node labels are not equal.
  private val nonExtNodeMapE1: Map[Int, String] = internalE1.filter(n => !external.toSet.contains(n)).map(n => n.getId -> n.getLabel).toMap
  private val nonExtNodeMapE2: Map[Int, String] = internalE2.filter(n => !external.toSet.contains(n)).map(n => n.getId -> n.getLabel).toMap
  // our ids give us an order on the edges which we use to use the form NT -> 0^1^...^n for our NTs
  // by normalising the above representation we ensure that we assume no order when there is none, but use orders when they are forced
  // e.g. if we have two A and B labeled edges between 1 and 2 then we will consider them equal despite the fact they have reverse ids
  // and consequently in our digram construction one is a reverse digram. This is because there is no well defined way to write and A edge
  // as an NT decomposition of B. We can only use A -> A^ = A and B -> B^ = B, but with the normalisation we have now we ensure it is in a canonical
  // orientation. If however we had A = C^ then this would appear as a different digram to A = C because we use the orders here to well define the
  // NTs to use.
	// this works because the external nodes are already sorted
  private val simplifiedE1 =
		// Only labels starting with "NT" are shortened. Any other label takes part in equality in
		// full.
		if (!internalE1.label.toString.startsWith("NT"))
			internalE1
		else if (internalE1.isDirected)
			if (internalE1.size > 2)
				// Keeps at most the first two colon-separated fields of the label, so "A:B:C"
				// becomes "A:B" and a label without ":" is unchanged. The fold puts ":" in front
				// of every field, and tail drops the first one.
				LkDiHyperEdge(internalE1)(internalE1.label.toString.split(":").take(2).foldLeft("")((x,y) => x + ":" + y).tail)
				else
				LkDiHyperEdge(internalE1._1, internalE1._2)(internalE1.label.toString.split(":").take(2).foldLeft("")((x,y) => x + ":" + y).tail)
		else
			if (internalE1.size > 2)
				LkHyperEdge(internalE1)(internalE1.label.toString.split(":").take(2).foldLeft("")((x,y) => x + ":" + y).tail)
			else
				LkHyperEdge(internalE1._1, internalE1._2)(internalE1.label.toString.split(":").take(2).foldLeft("")((x,y) => x + ":" + y).tail)
  private val simplifiedE2 =
	  if (!internalE2.label.toString.startsWith("NT"))
		  internalE2
	  else if (internalE2.isDirected)
		  if (internalE2.size > 2)
			  LkDiHyperEdge(internalE2)(internalE2.label.toString.split(":").take(2).foldLeft("")((x, y) => x + ":" + y).tail)
		  else
			  LkDiHyperEdge(internalE2._1, internalE2._2)(internalE2.label.toString.split(":").take(2).foldLeft("")((x, y) => x + ":" + y).tail)
	  else if (internalE2.size > 2)
		  LkHyperEdge(internalE2)(internalE2.label.toString.split(":").take(2).foldLeft("")((x, y) => x + ":" + y).tail)
	  else
		  LkHyperEdge(internalE2._1, internalE2._2)(internalE2.label.toString.split(":").take(2).foldLeft("")((x, y) => x + ":" + y).tail)

  // uses the simplified edges so that NT edges can be between different NTs and be isomorphic
  // otherwise digrams of the form 0~NT1:a^b^c 1~NT2:c where NT2 -> 0~NT3:a^b 1~NT1:d would not be recognised as isomorphic
  override def toString: String = {
    // prints nodes in a way that shows which are external and which are not
    def nodeString(n: LNode) = {
      if (external.toSet.contains(n))
        s"(EXT,${n.getId})"
      else
        n.toString
    }
    def makeEdgeString(e: LHyperEdge[LNode]): String = {
      if (e.isDirected)
        e.foldLeft("")((x,y) => x + "~>" + nodeString(y)).tail.tail + e.label
      else
        e.foldLeft("")((x,y) => x + "~" + nodeString(y)).tail + e.label
    }
    makeEdgeString(internalE1) + "|" + makeEdgeString(internalE2) + "|" + external
  }

  override def equals(that: Any): Boolean = that match {
    case that: LUDigram => simplifiedE1 == that.simplifiedE1 &&
      simplifiedE2 == that.simplifiedE2 && external == that.external &&
      nonExtNodeMapE1 == that.nonExtNodeMapE1 &&
      nonExtNodeMapE2 == that.nonExtNodeMapE2
    case _ => false
  }
	// if the edge is symmetric then we wish to reduce the rank if possible
	def isSymmetric: Boolean = {
		val digram = new LUDigram(internalE2, internalE1, external.map(_.getId), X)
		// Symmetric only if swapping the two edges gives an equal digram and there are at most two
		// external nodes.
		this.equals(digram) && external.size <= 2
	}
  // Maps o's digram ids back to o's original nodes.
  def mapNodesToOccurrence(o: LUDigram): Map[Int, LNode] = {
    (o.e1Nodes ++ o.e2Nodes).map(n => o.nodeMap(n.getId) -> n).toMap
  }
  def sav(freq: Long): Long = {
    // For example, freq=3, size=10, externalSize=2 and two external nodes give 3*8 - 3*2 - 10 = 8.
    // A negative result is possible.
    freq * (size - externalSize) - //(edgeSize + freq * (nodeSize - externalSize))
      freq * external.size - //(incidentEdgeSize)
      size //digramSize
  }
  def printDetailed: Unit = {
    println("------------------------------------------")
    println("Detailed attributes of digram: " + toString)
    println("SimplifiedE1: " + simplifiedE1 + ", E2: " + simplifiedE2)
    println("External: " + external)
    println("InternalE1: " + internalE1 + ", E2: " + internalE2)
    println("NonExtNodeMapE1: " + nonExtNodeMapE1 + ", E2 " + nonExtNodeMapE2)
    println("HashCode: " + this.hashCode())
    println("Actual E1: " + e1 + ", E2: " + e2)
    println("------------------------------------------")
  }
  def size: Int = X.sizeNT(d)
  def nodeSize: Int = X.nodeSize(d)
  def edgeSize: Int = X.edgeSizeNT(d)
  def externalSize: Int = X.externalSize(this)
  // ____________ ____________ ____________ HASHCODE ____________ ____________ ____________
  override def hashCode(): Int = {
    var result = 17
    result = 37 * result + simplifiedE1.hashCode()
    result = 37 * result + simplifiedE2.hashCode()
    result = 37 * result + external.hashCode()
    result = 37 * result + nonExtNodeMapE1.hashCode()
    result = 37 * result + nonExtNodeMapE2.hashCode()
    result
  }
  // ____________ ____________ ____________ ____________ ____________ ____________ ____________
  // constructs a matching digram from an occurrence
  // we provide a list of external nodes that MUST be external and whether to try all permutations of optional external
  // nodes up to some size
  def makeFromOccurrence(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode], mustExternal: List[Int], perms: Boolean, maxRank: Int): LUDigram = {
    // external nodes are the attachment nodes of the contracted rule so we need them to fit exactly these attachment nodes
    val canExternal = {
      if (perms) {
        // Candidates are all subsets of both edges' node ids, minus mustExternal, with at most
        // maxRank members.
        powerSet(e1.toSet.map((n: LNode) => n.getId) ++ e2.toSet.map((n: LNode) => n.getId)
          -- mustExternal.toSet, maxRank).toIterator
      } else {
        Set(Set[Int]()).toIterator
      }
    }
    var d: LUDigram = null
    // Each candidate is tried with the edges in both orders, because the matching digram may list
    // them reversed.
    while (d == null) {
      val optExt = canExternal.next().toList
        val d1 = new LUDigram(e1, e2, mustExternal ++ optExt, X)
        if (this.equals(d1)) {
          d = d1
        } else {
          val d2 = new LUDigram(e2, e1, mustExternal ++ optExt, X)
          if (this.equals(d2))
            d = d2
        }
      // Fails only once every candidate is used up. Without perms, the empty set is the only
      // candidate.
      if (!canExternal.hasNext && d == null) {
        println("Occurrence: " + e1 + ", " + e2)
        println("Digram: " + this)
        println("MustExt: " + mustExternal)
        sys.error("Occurrence construction broken: Can't find external node mapping that fits")
      }
    }
    d
  }
  // gets all unique subsets of a set
  private def powerSet(set: Set[Int], bound: Int, acc: Set[Set[Int]] = Set(Set[Int]())): Set[Set[Int]] = {
    var newAcc = acc
    // A positive bound caps subset size. A bound of zero or less means no cap.
    if (bound > 0) {
      for (i <- set) {
        // Extends only subsets from the previous pass, so each recursion adds exactly one element.
        newAcc = newAcc ++ (for (s <- acc if !s.contains(i) && s.size < bound) yield s + i)
      }
    } else {
      for (i <- set) {
        newAcc = newAcc ++ (for (s <- acc if !s.contains(i)) yield s + i)
      }
    }
    // Recursion stops once the full set is present or a pass adds nothing, which is what ends it
    // when the bound blocks the full set.
    if (!newAcc.contains(set) && newAcc != acc)
      powerSet(set, bound, newAcc)
    else
      newAcc
  }
  def getThisOccurrence: (LHyperEdge[LNode], LHyperEdge[LNode]) = (e1, e2)
}

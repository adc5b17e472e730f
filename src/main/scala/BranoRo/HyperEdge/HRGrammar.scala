package BranoRo.HyperEdge

import BranoRo.DigramEdge._
import scalax.collection.mutable.Graph
import scalax.collection.edge.{LHyperEdge, LkDiHyperEdge, LkHyperEdge}
import collection.mutable.HashMap

/**
 * S is G itself, not a copy, so replace and sanitize change the caller's graph in place.
 */
class HRGrammar(G: Graph[LNode, LHyperEdge],
                X: GraphSize = StandardSizes,
                perms: Boolean = true,
                maxRank: Int = 0) {
  val S: Graph[LNode, LHyperEdge] = G
  var N: Set[String] = Set[String]()
  var P: HashMap[String, LUDigram] = HashMap[String, LUDigram]()

  /**
   * Collect the IDs of all external nodes of two hyperedges, i.e. the nodes
   * that are also attached to edges other than e1 and e2.
   * @param e1 first hyperedge
   * @param e2 second hyperedge
   * @return list of external node IDs
   */
  private def makeExternalIDList(e1: S.EdgeT, e2: S.EdgeT): List[Int] = {
    ((e1.nodes.toSet union e2.nodes.toSet).toList.filterNot(
      //filter internal nodes
      (x: S.NodeT) => (x.edges.toSet - e1 - e2).isEmpty
    ).map(
        (x: S.NodeT) => x.getId
      ))
  }

  /**
   * Replace the connected hyperedges e1 and e2 according to the production rule described
   * by digram d with a hyperedge labeled nt.
   * @return hyperedge that replaced e1 and e2
   */
  def replace(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode], d: LUDigram, nt: String): LHyperEdge[LNode] = {
    //compute external nodes of both edges to be replaced
    val o = d.makeFromOccurrence(e1, e2, makeExternalIDList(S.get(e1), S.get(e2)), perms, maxRank)
    val nodeMap = d.mapNodesToOccurrence(o)
    val nodes = d.external map (n => nodeMap(n.getId))
    //remove the two edges to be replaced
    S -= e1
    S -= e2
    //affected nodes
    val affNodes = nodes.map({n: LNode => S.get(n)}).toSet
    // The suffix is one above the largest suffix among edges spanning exactly the affected node set
    // whose label starts with nt, so parallel nonterminal edges get distinct labels; with "NT:3:0"
    // and "NT:3:2" present, the new edge becomes "NT:3:3".
    val multi = (affNodes map (x => x.edges.toSet)).flatten filter {e: S.EdgeT => e.nodes.toSet == affNodes.toSet}
    val ntEdges = multi filter {(e: S.EdgeT) => e.label.toString.startsWith(nt)}
    val eId = if(ntEdges.isEmpty) 0
      else ntEdges.map(x => x.label.toString.substring(x.label.toString.lastIndexOf(":") + 1).toInt).max + 1
    val newEdge = if(d.isSymmetric) {
      if(nodes.size > 2)
        LkHyperEdge(nodes)(nt + ":" + eId)
      else
        LkHyperEdge(nodes.head, nodes.last)(nt + ":" + eId)
    } else {
      if(nodes.size > 2)
        LkDiHyperEdge(nodes)(nt + ":" + eId)
      else
        LkDiHyperEdge(nodes.head, nodes.last)(nt + ":" + eId)
    }
    S.add(newEdge)
    (nodeMap.values.toSet--nodes.toSet).map(n => S.get(n)).foreach(i =>
      if(i.degree == 0)
        S -= i
    )
    //add digram to the grammar, if no rule for the nt exists
    if(!P.contains(nt))
      P(nt) = d
    newEdge
  }

  def sanitize = {
    /* Copy all nodes to a new Graph but with changed IDs, so that afterwards the
     * node IDs are consecutive again
     * This is done, so that the node IDs start from 0 again and are consecutive
     */
      val idMap = (S.nodes map (n => n.getId) zip (0 until S.nodes.size)).toMap
      val g = Graph[LNode, LHyperEdge]()
      for(n <- S.nodes) {
        val id = idMap(n.getId)
        g.add(new LNode(id, n.getLabel))
      }
      if(g.nodes.size != S.nodes.size)
        println("Something's fishy")
      for(e <- S.edges) {
        val nodes = e map (n => new LNode(idMap(n.getId), n.getLabel))
        if(e.isDirected) {
          g.add(
            if(nodes.size > 2)
              LkDiHyperEdge(nodes)(e.label.toString)
            else
              LkDiHyperEdge(nodes.head, nodes.last)(e.label.toString)
          )
        } else {
          g.add(
            if(nodes.size > 2)
              LkHyperEdge(nodes)(e.label.toString)
            else
              LkHyperEdge(nodes.head, nodes.last)(e.label.toString)
          )
        }
      }
    // S is a val shared with the caller, so it is emptied and refilled rather than reassigned.
    while(!S.isEmpty)
      S.clear()
    S ++= g
  }

  //go through Start graph and look for NTs to replace with their rule
  def decompress(): Graph[LNode, LHyperEdge] = {
    val g = S.clone()

    // New nodes are numbered from one above the largest existing ID so they never clash; maxBy
    // throws if g has no nodes.
    var ref: Int = g.nodes.maxBy {n => n.getId}.getId + 1
    // Rule bodies may contain nonterminal edges themselves, so passes repeat until no "NT:" label
    // is left.
    while(g.edges.find(i => (i.label.toString.startsWith("NT:"))) != None) {
      for(edge <- g.edges.toList.withFilter(x => x.label.toString.startsWith("NT:"))) {
        ref += derive(edge.toOuter, g, ref)
      }
    }
    g
  }

  def derive(e: LHyperEdge[LNode], g: Graph[LNode, LHyperEdge], id: Int): Int = {
    val eIn = g.get(e)

    val affNodes = eIn.nodes.toVector
    // Strips the last ":suffix", e.g. "NT:5:2" becomes "NT:5", the key into P.
    val nt = eIn.label.toString.substring(0, eIn.label.toString.lastIndexOf(":"))

    val d = P(nt)

    // External nodes of the rule map by position onto the edge's nodes, so both orders must match.
    val idMap = (d.external.map(n => n.getId) zip affNodes.map(n => n.getId)).toMap
    val nonExt = d.d.nodes.map(x => x.value).toSet -- d.external.toSet
    // Non-external nodes get consecutive fresh IDs, e.g. id 10 with two such nodes gives 10 and
    // 11.
    val newIds = (nonExt.map(n => n.getId) zip (id until id + nonExt.size)).toMap

    g -= e
    g ++= nonExt.map(n => new LNode(newIds(n.getId), n.getLabel)).toList

    var lbl = ""
    /* Create new nodes and also UDEdges where the labels are calculated so that no conflict arise  */
    for(e <- d.d.edges) {
      val nodes =
        for((i, l) <- e.nodes.map(x => (x.getId, x.getLabel))) yield
          new LNode(idMap.applyOrElse(i, (_: Int) => newIds(i)), l)

      if(e.label.toString.startsWith("NT")) {
        val nt = e.label.toString.substring(0, e.label.toString.lastIndexOf(":"))
        val ntEdges = (nodes.map(n => g.get(n).edges.toSet)).flatten.filter(_.nodes.toSet == nodes.toSet).filter(x => x.label.toString.startsWith(nt))
        if(ntEdges.isEmpty)
          lbl = nt + ":0"
        else {
          // Next suffix is the largest existing one plus one, e.g. suffixes 0 and 2 give 3.
          val eId = ntEdges.map(x => x.label.toString.substring(x.label.toString.lastIndexOf(":") + 1).toInt).max + 1
          lbl = nt + ":" + eId
        }
      } else {
        lbl = e.label.toString
      }

      if(e.isDirected) {
        g.add(
          if(nodes.size > 2)
            LkDiHyperEdge(nodes)(lbl)
          else
            LkDiHyperEdge(nodes.head, nodes.last)(lbl)
        )
      } else {
        g.add(
          if(nodes.size > 2)
            LkHyperEdge(nodes)(lbl)
          else
            LkHyperEdge(nodes.head, nodes.last)(lbl)
        )
      }
    }

    // The number of nodes added, so the caller can advance its ID counter.
    nonExt.size
  }

  def size: Int = {
    // Counts the start graph plus every rule body.
    X.sizeNT(S) + (P.map(x => X.sizeNT(x._2.d)).sum)
  }

  def nodeSize: Int = {
    X.nodeSize(S) + (P.map(x => X.nodeSize(x._2.d)).sum)
  }

  def edgeSize: Int = {
    X.edgeSizeNT(S) + (P.map(x => X.edgeSizeNT(x._2.d)).sum)
  }

  override def toString(): String = {
    var s = graphString(S)
    for((nt, d) <- P) {
      s += nt + "\n" + digramString(d)
    }
    s
  }

  private def digramString(d: LUDigram): String = {
    (d.external foldLeft "")((x, y) => x + "," + y.getId).tail + "\n" + digramGraphString(d)
  }

  private def graphString(g: Graph[LNode, LHyperEdge]): String = {
    var s = ""

    for(n <- g.nodes) {
      s += "v " + n.getId + " " + n.getLabel + "\n"
    }

    for(e <- g.edges) {
      val nodeList = ((e foldLeft "")((x, y) => x + "," + y.getId)).tail

      if(e.isDirected)
        s += "d [" + nodeList +"] " + e.label.toString + "\n"
      else
        s += "u [" + nodeList +"] " + e.label.toString + "\n"
    }
    s
  }

  private def digramGraphString(d: LUDigram): String = {
    var s = ""

    for(n <- d.d.nodes) {
      s += "v " + n.getId + " " + n.getLabel + "\n"
    }
    {
      val nodeList = (d.internalE1 foldLeft "")((x, y) => x + "," + y.getId).tail

      if(d.internalE1.isDirected)
        s += "d [" + nodeList +"] " + d.internalE1.label.toString + "\n"
      else
        s += "u [" + nodeList +"] " + d.internalE1.label.toString + "\n"
    }

    {
      val nodeList = (d.internalE2 foldLeft "")((x, y) => x + "," + y.getId).tail

      if(d.internalE2.isDirected)
        s += "d [" + nodeList +"] " + d.internalE2.label.toString + "\n"
      else
        s += "u [" + nodeList +"] " + d.internalE2.label.toString + "\n"
    }
    s
  }
}

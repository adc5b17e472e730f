package BranoRo.HyperEdge

import java.util.Date

import BranoRo.DigramEdge.LNode
import scalax.collection.edge.LHyperEdge
import scalax.collection.mutable.Graph

import scala.collection.mutable

/**
  * Iterative implementation of a DFS using a stack.
  *
  * Traverse the graph by Node, but only count the edges:
  * at each Node the pairs of its adjacent edges are counted.
  *
  * A pair whose common Nodes include an already finished Node
  * is only counted if both edges have the same Nodes.
  *
  * The Node aware flags mark the Nodes that have already been pushed on the stack.
  */
class BoundedNodeDFSCounter(g: Graph[LNode, LHyperEdge], X: GraphSize = StandardSizes, perms: Boolean = true, maxRank: Int = 0, bound: Int = 0) extends DigramCounter {

  val ft: FrequencyTable = new FrequencyTable(g, X, perms, maxRank, bound)

  /** Calculate all unordered pairings of a set
    *
    * @param s A set with n elements
    * @return A Set of Pairs with n(n-1)/2 elements
    */
  private def pairs(s: Set[g.EdgeT]): Set[(g.EdgeT, g.EdgeT)] = {
    pRec(s, Set())
  }

  /**
   * A set of fewer than two edges has no pairs. For {a, b, c} the result is {(a,b),
   * (a,c), (b,c)}; which edge comes first in a pair follows the set's iteration order.
   */
  private def pRec(s: Set[g.EdgeT], acc: Set[(g.EdgeT, g.EdgeT)]): Set[(g.EdgeT, g.EdgeT)] = {
    if (s.size < 2) acc
    else pRec(s.tail, acc ++ s.tail.map(i => (s.head, i)))
  }

  /**
    * calculates the pairs of Edges of a set. If the set is larger than the bound,
    * only edges grouped by their labels are paired with each other
    * @param s the set of which the pair combinations are created
    * @return a set of pairs of edges
    */
  private def boundedPairs(s: Set[g.EdgeT]): Set[(g.EdgeT, g.EdgeT)] = {
    // A bound of 0 turns the limit off, so every pair of the set is returned.
    if (bound == 0 || s.size <= bound) return pairs(s)

    // nonterminal labels are compared without their last ":" suffix
    val distinctLbls = s.map(x =>
      if (x.label.toString().startsWith("NT")) x.label.toString().substring(0, x.label.toString().lastIndexOf(":"))
      else x.label.toString()
    )
    if (distinctLbls.size > s.size) {
      ft.disregardedDegreeBounds += 1
      return pairs(s)
    }
    val eByLbl = distinctLbls.map(l => s.filter(x =>
      if (l.startsWith("NT")) x.label.toString().startsWith(l + ":")
      else x.label.toString() == l
    ))

    // Each pair of groups becomes a Set, so its order no longer matters and it is handled once. A
    // group paired with itself becomes a one-element set.
    val cart = for (s1 <- eByLbl; s2 <- eByLbl) yield Set(s1, s2)
    val res = cart.map(s => {
      // Within one group, the first half is zipped with the second half. 5 edges give 2 pairs and
      // the middle edge stays unpaired. Two different groups are zipped by position, so the
      // smaller group sets the number of pairs.
      if (s.head == s.last) s.head.take(s.head.size/2).zip(s.head.takeRight(s.head.size/2))
      else s.head.zip(s.last)
    })
    res.flatten
  }

  override def traverseEdges: Unit = {

    // Throws on an empty graph, because minBy needs at least one node.
    val start: g.NodeT = g.nodes.minBy(_.inDegree)

    // Flags are never reset. areAware is the value meaning "not yet pushed", and every node is
    // flipped exactly once per traversal, so the next run reads the opposite value.
    val areAware = start.aware
    start.aware = !start.aware

    val toDo: mutable.HashSet[g.NodeT] = mutable.HashSet[g.NodeT]() ++ g.nodes
    val last: mutable.ArrayStack[LNode] = mutable.ArrayStack[LNode]()

    var counter = 0

    last.push(start.value)
    var time = new Date().getTime
    while (last.nonEmpty) {
      val i = g get last.pop
      if(toDo(i)) {
        i.neighbors.foreach(x =>
          if( x.aware == areAware ) {
            last.push(x.value)
            x.aware = !x.aware
          }
        )
        boundedPairs(i.edges.toSet)
          .filter(x => {
            // A pair sharing an already finished node was counted at that node. It is counted
            // again only if both edges cover the same nodes.
            val common = x._1.nodes.toSet intersect x._2.nodes.toSet
            !common.foldLeft(false)((x, y) => x || !toDo(y)) || x._1.nodes.toSet == x._2.nodes.toSet
          })
          .foreach(x => ft.countFrequency(x._1.toOuter, x._2.toOuter))
        toDo -= i
        counter += 1
        if (counter % 10000 == 0) {
          println(s"Finished Nodes: $counter/${g.nodes.size} this took ${new Date().getTime - time}ms")
          time = new Date().getTime
        }
      }
      // The stack empties once a component is done, so the traversal restarts at an unfinished
      // node of another component.
      if (last.isEmpty && toDo.nonEmpty) {
        val start = toDo.minBy(_.inDegree)
        last.push(start.value)
        start.aware = !start.aware
      }
    }
  }

  override def clear: Unit = ft.clear
  override def prioClear: Unit = ft.prioClear
  override def getMostSavingDigram: LUDigram = ft.getMostSavingDigram
  override def getMostFrequentDigram: LUDigram = ft.getMostFrequentDigram
  override def digramFrequencies: mutable.HashMap[LUDigram, mutable.LinkedHashSet[(LHyperEdge[LNode], LHyperEdge[LNode])]] = ft.digramFrequencies
  override def decreaseFreq(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode]): Unit = ft.decreaseFreq(e1, e2)
  override def increaseFreq(e: LHyperEdge[LNode]): Unit = ft.increaseFreq(e)
  override def lastFreq: Int = ft.lastFreq
  override def removeDigram(d: LUDigram): Unit = ft.removeDigram(d)
  override def initializePQ: Unit = ft.initializePQ

}

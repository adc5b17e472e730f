/*
 * Counts digram frequencies with an iterative depth-first walk over the hyperedges, using an
 * explicit stack. When an edge is finished, each unfinished edge sharing one of its nodes is
 * pushed and recorded with it as a pair in the FrequencyTable. When the stack empties while edges
 * remain, the walk restarts elsewhere. The remaining overrides hand their work to that same table.
 */
package BranoRo.HyperEdge

import BranoRo.DigramEdge.LNode
import scalax.collection.edge.LHyperEdge
import scalax.collection.mutable.Graph

import scala.collection.mutable

/**
  * Iterative DFS over the edges. At a node with a degree above the bound,
  * only the first new adjacent edge is counted.
  */
class BoundedDFSCounter(g: Graph[LNode, LHyperEdge], X: GraphSize = StandardSizes, perms: Boolean = true, maxRank: Int = 0, bound: Int = 0) extends DigramCounter {

  val ft: FrequencyTable = new FrequencyTable(g, X, perms, maxRank, bound)

  override def traverseEdges: Unit = {

    // The walk starts at a node of smallest in-degree among nodes that have edges; minBy throws if
    // no node has an edge.
    val start = g.nodes.filter(_.edges.nonEmpty).minBy(_.inDegree)
    var done: Set[g.EdgeT] = Set[g.EdgeT]()

    // The start node has at least one edge, so head does not throw.
    val (e, i) = (start.edges.head, start)
    val last: mutable.Stack[(g.EdgeT, g.NodeT)] = mutable.Stack[(g.EdgeT, g.NodeT)]()
    last.push((e, i))
    while (last.nonEmpty) {
      val (e, i) = last.pop

      // An edge can be pushed once from each adjacent node, so done makes every later pop of it a
      // no-op.
      if (!done(e)) {
        done += e
        var neighbors = Set[g.EdgeT]()
        e.nodes.foreach(y => {
          val iter = y.edges.filter(!done(_)).toIterator
          var tm = false
          while (iter.hasNext && !tm) {
            val x = iter.next()
            // neighbors keeps an edge that shares several nodes with e from being pushed and
            // counted once per shared node.
            if (!done(x) && !neighbors(x)) {
              last.push((x, y))
              ft.countFrequency(x.toOuter, e.toOuter)
              // For example, with bound 3 a node of degree 5 stops after its first new edge, while
              // bound 0 never stops early.
              if (bound > 0 && y.degree > bound) tm = true
              neighbors += x
            }
          }
        })
        if (done.size % 10000 == 0)
          println(s"Fertige Kanten: ${done.size}/${g.edges.size}")
      }
      if (last.isEmpty && !done.equals(g.edges)) {
        // The restart only picks nodes whose first edge is unfinished.
        val start = g.nodes.filter(x => x.edges.nonEmpty && !done(x.edges.head)).minBy(_.inDegree)
        last.push((start.edges.head, start))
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

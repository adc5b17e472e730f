/*
 * Builds small labeled hypergraphs: a windmill of triangles around one hub, paths, cycles and a
 * full binary tree, in plain or directed form, with every edge labeled by an empty string. Each
 * builder fills a fresh mutable graph with new integer-id LNode endpoints and returns it.
 */
package BranoRo.HyperEdge

import BranoRo.DigramEdge.LNode
import scalax.collection.GraphPredef._
import scalax.collection.edge.{LHyperEdge, LkDiHyperEdge, LkHyperEdge}
import scalax.collection.mutable.Graph

import scala.annotation.tailrec

object GraphCreators {

  /**
   * Triangle i joins hub 0 to nodes 2i-1 and 2i, so n=2 gives nodes 0 to 4 and six edges.
   */
  def windmill(n: Int) = {
    val g = Graph[LNode, LHyperEdge](new LNode(0, "b"))
    val c = g get new LNode(0, "b")
    for(i <- 1 until n + 1){
      g.add(LkHyperEdge(c.value, new LNode(2 * i - 1, "a"))(""))
      g.add(LkHyperEdge(new LNode(2 * i - 1, "a"), new LNode(2 * i, "a"))(""))
      g.add(LkHyperEdge(new LNode(2 * i, "a"), c.value)(""))
    }
    g
  }
  def directedWindmill(n: Int) = {
    val g = Graph[LNode, LHyperEdge](new LNode(0, "b"))
    val c = g get new LNode(0, "b")
    for(i <- 1 until n + 1){
      g.add(LkDiHyperEdge(c.value, new LNode(2 * i - 1, "a"))(""))
      g.add(LkDiHyperEdge(new LNode(2 * i - 1, "a"), new LNode(2 * i, "a"))(""))
      g.add(LkDiHyperEdge(new LNode(2 * i, "a"), c.value)(""))
    }
    g
  }

  def line(n: Int) = {
    val g = Graph[LNode, LHyperEdge]()
    // Edge i joins i-1 to i, so n=3 gives 0-1-2-3, and n of zero or less gives an empty graph.
    g ++= (for(i <- 1 until n + 1) yield LkHyperEdge(new LNode(i - 1), new LNode(i))("")).toList
    g
  }

  def diLine(n: Int) = {
    val g = Graph[LNode, LHyperEdge]()
    g ++= (for(i <- 1 until n + 1) yield LkDiHyperEdge(new LNode(i - 1), new LNode(i))("")).toList
    g
  }

  def circle(n: Int) = {
    val g = Graph[LNode, LHyperEdge]()
    // The modulo wraps the last edge back to 0: n=3 gives 0-1, 1-2, 2-0, and n=1 gives a
    // self-loop.
    g ++= (for(i <- 1 until n + 1) yield LkHyperEdge(new LNode((i - 1) % n), new LNode((i) % n))("")).toList
    g
  }

  def diCircle(n: Int) = {
    val g = Graph[LNode, LHyperEdge]()
    g ++= (for(i <- 1 until n + 1) yield LkDiHyperEdge(new LNode((i - 1) % n), new LNode((i) % n))("")).toList
    g
  }

  def fullBinTree(h: Int) = {
    val g = Graph[LNode, LHyperEdge](new LNode(0))
    // The root is the first level, so h of 1 or less leaves only the root.
    treebuilder(g, List[LNode](g.nodes.head.value), h - 1)
    g
  }

  // gives every node in l two new children, then continues with the current leaves
  @tailrec
  private def treebuilder(g: Graph[LNode, LHyperEdge], l: List[LNode], h: Int): Unit = {
    if(h > 0){
      l.foreach{ node =>
        // Ids come from the current node count: with only the root, the children get ids 1 and 2,
        // and the next parent then gets 3 and 4.
        g ++= List(
          LkDiHyperEdge(node, new LNode(g.nodes.size))(""),
          LkDiHyperEdge(node, new LNode(g.nodes.size + 1))("")
        )
      }
      // The leaves are the nodes without successors, which are the children just added.
      treebuilder(g, g.nodes.filter(_.diSuccessors.size == 0).map(_.value).toList, h - 1)
    }
  }
}

package BranoRo.HyperEdge

import BranoRo.DigramEdge.LNode
import scalax.collection.edge.LHyperEdge
import scalax.collection.mutable.Graph

/**
 * Measures the size of graphs and digrams. The NT forms also count nonterminal edges (labels
 * starting with "NT"), the plain forms count terminal edges only.
 */
trait GraphSize {
  def size(g: Graph[LNode, LHyperEdge]): Int = nodeSize(g) + edgeSize(g)
  def sizeNT(g: Graph[LNode, LHyperEdge]): Int = nodeSize(g) + edgeSizeNT(g)
  def nodeSize(g: Graph[LNode, LHyperEdge]): Int
  def edgeSize(g: Graph[LNode, LHyperEdge]): Int
  def edgeSizeNT(g: Graph[LNode, LHyperEdge]): Int
  def externalSize(d: LUDigram): Int
}

/** A node counts 1, an edge its rank, and the external part of a digram is counted like nodes. */
object StandardSizes extends GraphSize {
  def nodeSize(g: Graph[LNode, LHyperEdge]): Int = g.nodes.size
  def edgeSize(g: Graph[LNode, LHyperEdge]): Int =
    g.edges.toList.filterNot(e => e.label.toString.startsWith("NT")).map(_.size).sum
  def edgeSizeNT(g: Graph[LNode, LHyperEdge]): Int = g.edges.toList.map(_.size).sum
  def externalSize(d: LUDigram): Int = d.external.size
}

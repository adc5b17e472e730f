/*
 * Tests the graph generators and the digram counters. The counter tests compare the bounded node
 * DFS count with FrequencyTable's bounded visit. They also check how new nonterminal edges at a
 * hub above the bound are paired, and that the most saving digram matches a brute-force maximum.
 */
package BranoRo.HyperEdge

import org.junit.Assert._
import org.junit.Test

import scalax.collection.edge.{LHyperEdge, LkDiHyperEdge, LkHyperEdge}
import scalax.collection.mutable.Graph

import BranoRo.GraphIO
import BranoRo.DigramEdge.LNode

class CountingTest {

  @Test def circles(): Unit = {
    val one = GraphCreators.circle(1)
    assertEquals((1, 1), (one.nodes.size, one.edges.size))
    // circle(1) is a single node with a self-loop.
    assertTrue(one.edges.head.isLooping)
    val four = GraphCreators.circle(4)
    assertEquals((4, 4), (four.nodes.size, four.edges.size))
  }

  @Test def shapes(): Unit = {
    for ((g, nodes, edges, directed) <- List((GraphCreators.directedWindmill(2), 5, 6, true),
      (GraphCreators.line(3), 4, 3, false), (GraphCreators.fullBinTree(3), 7, 6, true))) {
      assertEquals((nodes, edges), (g.nodes.size, g.edges.size))
      assertTrue(g.edges.forall(_.isDirected == directed))
    }
  }

  @Test def boundedPairVisitCountsAsCounter(): Unit = {
    val n = (0 to 7).map(new LNode(_))
    // The four "A" hyperedges have rank 3, and "B" closes the chain from 6 back to 0. Node 7 is
    // added without any edges.
    val g = Graph[LNode, LHyperEdge](LkHyperEdge(List(n(0), n(1), n(2)))("A"), LkHyperEdge(List(n(1), n(2), n(3)))("A"),
      LkHyperEdge(List(n(3), n(4), n(5)))("A"), LkHyperEdge(List(n(4), n(5), n(6)))("A"), LkHyperEdge(n(6), n(0))("B"))
    g += n(7)
    val c = new BoundedNodeDFSCounter(g)
    c.traverseEdges
    val t = new FrequencyTable(g)
    t.purelyVisitBoundedDFS()
    // Both counts must agree, at 5 pairs here.
    assertEquals(5, c.ft.sum)
    assertEquals(c.ft.sum, t.sum)
  }

  @Test def newEdgeAtHighDegreeNodeTakesUnusedPartner(): Unit = {
    // Above the bound, each new NT:0 edge at the hub 0 is paired with one "a" edge; the second one
    // skips the "a" edge already waiting with the first, so the digram occurs twice.
    val n = (0 to 4).map(new LNode(_))
    val g = Graph[LNode, LHyperEdge](LkDiHyperEdge(n(1), n(0))("a"), LkDiHyperEdge(n(2), n(0))("a"))
    // bound = 1 puts hub 0, which already has two "a" edges, above the bound.
    val c = new BoundedDFSCounter(g, perms = false, bound = 1)
    for (e <- List(LkDiHyperEdge(n(3), n(0))("NT:0:0"), LkDiHyperEdge(n(4), n(0))("NT:0:1"))) {
      // Each edge goes into the graph before increaseFreq, so the counter sees it among the hub's
      // edges.
      g += e
      c.increaseFreq(e)
    }
    // Exactly one digram is expected, with two occurrences.
    assertEquals(List(2), c.digramFrequencies.values.map(_.size).toList)
  }

  @Test def mostSavingDigram(): Unit = {
    val c = new DFSCounter(GraphIO.readSubdueFormatFile("examples/sample.g"))
    c.traverseEdges
    val d = c.getMostSavingDigram
    // The brute-force maximum of sav over every counted digram.
    val best = c.digramFrequencies.map(x => x._1.sav(x._2.size)).max
    assertTrue(best > 0)
    assertEquals(best, d.sav(c.digramFrequencies(d).size))
  }
}

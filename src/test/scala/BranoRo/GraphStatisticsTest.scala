/*
 * Checks GraphStatistics against known answers: report text for a generated windmill and for a
 * SUBDUE file, acyclicity, the unknown-type error and strongly connected components. Printed
 * output is captured with Console.withOut.
 */
package BranoRo

import org.junit.Assert._
import org.junit.Test

import scalax.collection.edge.LkDiHyperEdge

import DigramEdge._
import HyperEdge._

class GraphStatisticsTest {

  @Test def windmillStatistics(): Unit = {
    val s = GraphStatistics.graphStatString(GraphCreators.windmill(2))
    for (l <- List("Graph Size:\t17", "Nodesize:\t5", "Edgesize:\t12", "Physical edges:\t6", "Acyclic:\tno",
      "Minimal rank:\t2", "Maximal rank:\t2", "Minimal degree:\t2", "Maximal degree:\t4"))
      // The "\n" after each expected line stops a prefix such as "Nodesize:\t5" from matching
      // "Nodesize:\t50".
      assertTrue(l, s.contains(l + "\n"))
    // The order of the labels is not fixed, so either order is accepted.
    assertTrue(s.contains("Number of different labels:\t2\nUnique labels:\ta, b\n") ||
      s.contains("Number of different labels:\t2\nUnique labels:\tb, a\n"))
  }

  @Test def extensiveStats(): Unit = {
    // Four nodes plus three rank-2 edges give a size of 10. Node 4 has no edges, so the minimal
    // degree is 0, while nodes 1, 2 and 3 have degree 2.
    val f = GraphIOTest.file("v 1 a", "v 2 a", "v 3 b", "v 4 c", "d 1 2 x", "u 2 3 y", "e 3 1 x")
    val out = new java.io.ByteArrayOutputStream
    Console.withOut(out)(GraphStatistics.stats(Array(f, "extensive=y")))
    val s = out.toString
    for (l <- List("Graph Size:\t10", "- x: 2", "- y: 1", "Number of edge pairs: 3", "Minimal degree:\t0",
      "Distribution of Degrees:\n- 0: 1\n- 2: 3", "- a: 2", "- c: 1"))
      assertTrue(l, s.contains(l + "\n"))
  }

  @Test def acyclic(): Unit = {
    assertTrue(GraphStatistics.isAcyclic(GraphCreators.diLine(3)))
    assertFalse(GraphStatistics.isAcyclic(GraphCreators.diCircle(3)))
  }

  @Test def unknownFileType(): Unit = {
    val e = assertThrows(classOf[RuntimeException], () => GraphStatistics.stats(Array("x.g", "t=csv")))
    assertEquals("Unknown file type", e.getMessage)
  }

  @Test def stronglyConnectedComponents(): Unit = {
    val g = GraphCreators.diCircle(3)
    // new LNode(2) equals the existing node 2 because equality goes by id. Node 3 cannot reach
    // back into the cycle, so it forms a component of its own.
    g.add(LkDiHyperEdge(new LNode(2), new LNode(3))(""))
    assertEquals(Set(Set(0, 1, 2), Set(3)), GraphStatistics.stronglyConnectedComponents(g).map(_.map(_.getId)).toSet)
  }
}

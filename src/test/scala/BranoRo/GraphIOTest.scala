/*
 * Tests the GraphIO readers by writing small files to temporary paths and checking the graphs read
 * back from them. The companion object supplies the file writer and a sorted list of edge labels,
 * so the assertions do not depend on the order in which the graph yields its edges. Each test
 * mixes in comment and blank lines to check that they are skipped, then checks node counts,
 * labels, edge direction and endpoint order.
 */
package BranoRo

import org.junit.Assert._
import org.junit.Test

import scalax.collection.mutable.Graph
import scalax.collection.edge.LHyperEdge

import DigramEdge._

object GraphIOTest {
  /** Writes the lines to a new temporary file and returns its name. */
  def file(lines: String*): String = {
    // Each call gets its own unique temporary file, which is removed when the JVM exits.
    val f = java.io.File.createTempFile("graph", ".txt")
    f.deleteOnExit()
    java.nio.file.Files.write(f.toPath, lines.mkString("\n").getBytes("UTF-8"))
    f.getPath
  }

  def edgeLabels(g: Graph[LNode, LHyperEdge]): List[String] =
    // Duplicates are kept, so two edges labelled "x" give two entries.
    g.edges.toList.map(e => e.label.toString).sorted
}

class GraphIOTest {
  import GraphIOTest._

  @Test def readsSubdue(): Unit = {
    val g = GraphIO.readSubdueFormatFile(file("% comment", "v 1 a", "", "v 2 b", "v 3 c", "d 1 2 x", "e 2 3 x", "u 3 1 y"))
    // Nodes are sorted by id, so the labels follow ids 1, 2 and 3.
    assertEquals(List("a", "b", "c"), g.nodes.toList.map(_.value).sorted(NodeOrdering).map(_.getLabel))
    assertEquals(List("x", "x", "y"), edgeLabels(g))
    val (di, undi) = g.edges.toList.partition(_.isDirected)
    // "d" and "e" both give directed edges with the source first.
    assertEquals(Set(List(1, 2), List(2, 3)), di.map(_.nodes.toList.map(_.getId)).toSet)
    assertEquals(Set(3, 1), undi.head.nodes.map(_.getId).toSet)
  }

  @Test def readsDirectedEdgeList(): Unit = {
    val g = GraphIO.readDirectedEdgeListG4S(file("# comment", "0\t1", "", "1\t2"), "\t")
    assertEquals(3, g.nodes.size)
    assertEquals(Set(List(0, 1), List(1, 2)), g.edges.toList.map(_.nodes.toList.map(_.getId)).toSet)
    assertTrue(g.edges.forall(_.isDirected))
    assertEquals(List("", ""), edgeLabels(g))
  }

  @Test def readsUndirectedEdgeList(): Unit = {
    val g = GraphIO.readUndirectedEdgeListG4S(file("0,1", "1,2", "2,0"), ",")
    assertEquals(3, g.nodes.size)
    assertEquals(3, g.edges.size)
    assertTrue(g.edges.forall(!_.isDirected))
    assertTrue(g.nodes.forall(_.getLabel == ""))
  }

  @Test def readsRDFTriples(): Unit = {
    val g = GraphIO.readRDFTriplesHyperEdge(file(
      "# comment",
      "<http://ex/a> <http://ex/knows> <http://ex/b> .",
      "<http://ex/a> <http://ex/name> \"Ann Lee\"@en .",
      "_:x <http://ex/knows> <http://ex/a> ."))
    // The lazy last group stops at the final " .", so the quoted literal with a space stays one
    // object. Ids in order of first appearance: a=0, b=1, literal=2, _:x=3.
    assertEquals(4, g.nodes.size)
    assertEquals(List("<http://ex/knows>", "<http://ex/knows>", "<http://ex/name>"), edgeLabels(g))
    assertEquals(Set(List(0, 1), List(0, 2), List(3, 0)), g.edges.toList.map(_.nodes.toList.map(_.getId)).toSet)
    assertTrue(g.edges.forall(_.isDirected))
  }
}

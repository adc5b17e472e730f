package BranoRo

import org.junit.Assert._
import org.junit.Test

import scalax.collection.mutable.Graph
import scalax.collection.edge.{LHyperEdge, LkDiHyperEdge}

import DigramEdge.LNode
import HyperEdge._

class MainTest {

  private def compressesAndRestores(counter: String, bound: Int): Unit = {
    val g = GraphIO.readSubdueFormatFile("examples/sample.g")
    val (size, nodes, labels) = (StandardSizes.size(g), g.nodes.size, GraphIOTest.edgeLabels(g))
    val grammar = Main.compress(g, StandardSizes, counter, bound, true, 0)
    assertTrue(grammar.size < size)
    val d = grammar.decompress()
    assertEquals(nodes, d.nodes.size)
    assertEquals(labels, GraphIOTest.edgeLabels(d))
  }

  @Test def compressWithBFS(): Unit = compressesAndRestores("bfs", 0)
  @Test def compressWithDFS(): Unit = compressesAndRestores("dfs", 0)
  @Test def compressWithBoundedDFS(): Unit = compressesAndRestores("boundedDfs", 2)
  @Test def compressWithBoundedNodeDFS(): Unit = compressesAndRestores("boundedNodeDfs", 2)

  @Test def compressCommand(): Unit = {
    val out = new java.io.ByteArrayOutputStream
    Console.withOut(out)(Main.main(Array("compress", "examples/sample.g", "perms=n")))
    for (l <- List("Graph size: 48", "NT:0", "Decompressed nodes: 14", "Decompressed edges: 17"))
      assertTrue(l, out.toString.contains(l + "\n"))
  }

  @Test def keepsEveryEdge(): Unit = {
    // 8 edges give fewer than three buckets by the square root; the second graph nests rank-3 and
    // rank-4 nonterminals whose node order matters.
    val few = Main.compress(GraphCreators.diLine(8), StandardSizes, "dfs", 0, true, 0)
    assertEquals(8, few.decompress().edges.size)
    val f = GraphIOTest.file("2 4", "4 0", "0 4", "3 4", "2 1", "4 1", "3 1", "0 3", "4 2", "3 0", "0 2", "3 2", "1 3")
    val nested = Main.compress(GraphIO.readDirectedEdgeListG4S(f, " "), StandardSizes, "dfs", 0, true, 0)
    assertTrue(nested.P.size > 1)
    assertEquals(13, nested.decompress().edges.size)
    // Two edge components and a node without edges make the traversal restart.
    val parts = GraphIO.readSubdueFormatFile(GraphIOTest.file("v 1 a", "v 2 a", "v 3 a", "v 4 a", "v 5 b", "d 1 2 x", "d 3 4 x"))
    assertEquals(2, Main.compress(parts, StandardSizes, "dfs", 0, true, 0).decompress().edges.size)
  }

  @Test def parallelNonterminals(): Unit = {
    // Eight edges into one hub become four parallel NT:0 loops, which are paired in turn.
    val leaves = GraphIOTest.file((1 to 8).map(_ + " 0"): _*)
    val star = Main.compress(GraphIO.readDirectedEdgeListG4S(leaves, " "), StandardSizes, "dfs", 0, true, 0)
    assertEquals(2, star.P.size)
    assertEquals(8, star.decompress().edges.size)
    // Above the bound, a label group whose edges are all taken gives no pair.
    val bounded = Main.compress(GraphIO.readDirectedEdgeListG4S(leaves, " "), StandardSizes, "boundedDfs", 2, true, 0)
    assertEquals(8, bounded.decompress().edges.size)
    // NT:0:0 is replaced before NT:0 is used again on the same nodes, so the next suffix is 2.
    val n = (0 to 6).map(new LNode(_))
    val (p1, q1, p2, q2) = (LkDiHyperEdge(n(1), n(3))("x"), LkDiHyperEdge(n(3), n(2))("y"), LkDiHyperEdge(n(1), n(4))("x"),
      LkDiHyperEdge(n(4), n(2))("y"))
    val (p3, q3, z) = (LkDiHyperEdge(n(1), n(5))("x"), LkDiHyperEdge(n(5), n(2))("y"), LkDiHyperEdge(n(2), n(6))("z"))
    val g = Graph[LNode, LHyperEdge](p1, q1, p2, q2, p3, q3, z)
    val grammar = new HRGrammar(g, StandardSizes, false)
    val d = new LUDigram(p1, q1, List(1, 2), StandardSizes)
    val e = grammar.replace(p1, q1, d, "NT:0")
    grammar.replace(p2, q2, d, "NT:0")
    grammar.replace(e, z, new LUDigram(e, z, List(1, 2), StandardSizes), "NT:1")
    grammar.replace(p3, q3, d, "NT:0")
    assertEquals(3, g.edges.size)
    assertEquals(7, grammar.decompress().edges.size)
  }

  @Test def unknownNames(): Unit = {
    assertEquals("Unknown counter", assertThrows(classOf[RuntimeException],
      () => Main.compress(GraphCreators.line(2), StandardSizes, "xyz", 0, true, 0)).getMessage)
    assertEquals("Unknown command", assertThrows(classOf[RuntimeException], () => Main.main(Array("xyz"))).getMessage)
  }
}

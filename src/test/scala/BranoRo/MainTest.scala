package BranoRo

import org.junit.Assert._
import org.junit.Test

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
  }

  @Test def unknownNames(): Unit = {
    assertEquals("Unknown counter", assertThrows(classOf[RuntimeException],
      () => Main.compress(GraphCreators.line(2), StandardSizes, "xyz", 0, true, 0)).getMessage)
    assertEquals("Unknown command", assertThrows(classOf[RuntimeException], () => Main.main(Array("xyz"))).getMessage)
  }
}

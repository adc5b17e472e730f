package BranoRo

import scalax.collection.mutable.Graph
import scalax.collection.edge.{LHyperEdge, LkDiHyperEdge, LkHyperEdge}

import DigramEdge._

/** Readers that turn graph files into graphs of labelled nodes and labelled edges. */
object GraphIO {

  /** The lines of a file without blank lines and lines starting with the comment sign. */
  private def lines(file: String, comment: String): List[String] = {
    val source = scala.io.Source.fromFile(file)
    try source.getLines.map(_.trim).filter(l => !l.isEmpty && !l.startsWith(comment)).toList
    finally source.close
  }

  /**
   * SUBDUE format: "v ID LABEL" declares a node, "e SRC DST LABEL" and "d SRC DST LABEL" a directed
   * edge, "u A B LABEL" an undirected one.
   */
  def readSubdueFormatFile(file: String): Graph[LNode, LHyperEdge] = {
    val g = Graph[LNode, LHyperEdge]()
    val nodes = scala.collection.mutable.HashMap[Int, LNode]()
    for (l <- lines(file, "%")) {
      val x = l.split("\\s+")
      x(0) match {
        case "v" =>
          val n = new LNode(x(1).toInt, x(2))
          nodes(n.getId) = n
          g.add(n)
        case "e" | "d" => g.add(LkDiHyperEdge(nodes(x(1).toInt), nodes(x(2).toInt))(x(3)))
        case "u" => g.add(LkHyperEdge(nodes(x(1).toInt), nodes(x(2).toInt))(x(3)))
        case _ => sys.error("Unknown line: " + l)
      }
    }
    g
  }

  def readDirectedEdgeListG4S(file: String, sep: String): Graph[LNode, LHyperEdge] = readEdgeList(file, sep, true)

  def readUndirectedEdgeListG4S(file: String, sep: String): Graph[LNode, LHyperEdge] = readEdgeList(file, sep, false)

  /** One edge a line, two integer node ids split by sep; nodes and edges are unlabelled. */
  private def readEdgeList(file: String, sep: String, directed: Boolean): Graph[LNode, LHyperEdge] = {
    val g = Graph[LNode, LHyperEdge]()
    val nodes = scala.collection.mutable.HashMap[Int, LNode]()
    for (l <- lines(file, "#")) {
      val x = l.split(java.util.regex.Pattern.quote(sep)).map(_.trim.toInt).map(i => nodes.getOrElseUpdate(i, new LNode(i)))
      if (directed) g.add(LkDiHyperEdge(x(0), x(1))(""))
      else g.add(LkHyperEdge(x(0), x(1))(""))
    }
    g
  }

  /**
   * N-Triples: each distinct subject or object term becomes an unlabelled node, numbered from 0 in
   * the order it first appears, and each triple a directed edge labelled with its predicate.
   */
  def readRDFTriplesHyperEdge(file: String): Graph[LNode, LHyperEdge] = {
    val g = Graph[LNode, LHyperEdge]()
    val nodes = scala.collection.mutable.HashMap[String, LNode]()
    val triple = """(\S+)\s+(\S+)\s+(.+?)\s*\.""".r
    for (l <- lines(file, "#")) {
      val triple(s, p, o) = l
      val x = List(s, o).map(t => nodes.getOrElseUpdate(t, new LNode(nodes.size)))
      g.add(LkDiHyperEdge(x(0), x(1))(p))
    }
    g
  }
}

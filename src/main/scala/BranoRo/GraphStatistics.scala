/*
 * Reads a labelled hypergraph from a file and prints descriptive statistics about it. `stats`
 * turns the command-line arguments into a mutable parameter map, then calls `readGraph`,
 * `readSizes` and `printGraphStats` in that order. Map keys choose the input reader, the
 * size-counting scheme and whether distributions are shown. `graphStatString` builds the report
 * and calls `isAcyclic`, which peels nodes of zero out-degree off a clone of the graph.
 */
package BranoRo

import scalax.collection.mutable.Graph
import scalax.collection.GraphEdge._
import scalax.collection.edge._
import scalax.collection.edge.Implicits._

import DigramEdge._
import HyperEdge._
import GraphIO._

object GraphStatistics {

  def stats(args: Array[String]) {
    val params = readParams(args)
    // A missing "extensive" key defaults to "n"; any value other than "y" or "n" stops the program
    // with an error.
    if (!(params.keys.toSet("extensive")))
      params("extensive") = "n"
    var extensive: Boolean = false
    params("extensive") match {
      case "y" => extensive = true
      case "n" => extensive = false
      case _ => sys.error("Extensive is a boolean value, enter either \"y\" or \"n\".")
    }
    printGraphStats(readGraph(params), extensive, readSizes(params))
  }

  def readParams(args: Array[String]): scala.collection.mutable.HashMap[String, String] = {
    val params = scala.collection.mutable.HashMap[String, String]()
    if (args.size > 0) {
      params("file") = args(0)
    }
    // Each later argument is split on "=", so "t=dir" sets params("t") to "dir", while "sep=a=b"
    // keeps only "a".
    for (p <- args.tail) {
      val x = p.split("=")
      params(x(0)) = x(1)
    }
    // Defaults: subdue input, standard sizes, tab separator.
    if (!(params.keys.toSet("t")))
      params("t") = "subdue"
    if (!(params.keys.toSet("sav")))
      params("sav") = "std"
    if (!(params.keys.toSet("sep")))
      params("sep") = "\t"
    params
  }

  def readGraph(params: scala.collection.mutable.HashMap[String, String]): Graph[LNode, LHyperEdge] = {
    var x = Graph[LNode, LHyperEdge]()
    // The "dir" and "undir" readers also take params("sep"), which defaults to a tab.
    params("t") match {
      case "subdue" => x = readSubdueFormatFile(params("file"))
      case "dir" => x = readDirectedEdgeListG4S(params("file"), params("sep"))
      case "undir" => x = readUndirectedEdgeListG4S(params("file"), params("sep"))
      case "rdfHyperEdge" => x = readRDFTriplesHyperEdge(params("file"))
      case _ => sys.error("Unknown file type")
    }
    x
  }

  def readSizes(params: scala.collection.mutable.HashMap[String, String]): GraphSize = {
    var s: GraphSize = null
    // "std" is the only counting scheme accepted.
    params("sav") match {
      case "std" => s = StandardSizes
      case _ => sys.error("Unknown counting mechanism")
    }
    s
  }

  def printGraphStats(g: Graph[LNode, LHyperEdge], extensive: Boolean = false, X: GraphSize = StandardSizes) {
    print(graphStatString(g, extensive, X))
  }

  def graphStatString(g: Graph[LNode, LHyperEdge], extensive: Boolean = false, X: GraphSize = StandardSizes): String = {
    var s = ""
    s = s + "-- Basic Statistics --\n"
    s = s + "Graph Size:\t" + X.size(g) + "\n"
    s = s + "Nodesize:\t" + X.nodeSize(g) + "\n"
    s = s + "Edgesize:\t" + X.edgeSize(g) + "\n"
    s = s + "Physical edges:\t" + g.edges.size + "\n"
    s = s + "Acyclic:\t" + (if (isAcyclic(g)) "yes" else "no") + "\n"
    s = s + "-- Edges --\n"
    // An edge's rank is the number of nodes it joins. On a graph with no edges, minBy and maxBy
    // throw.
    s = s + "Minimal rank:\t" + g.edges.minBy(x => x.size).size + "\n"
    s = s + "Maximal rank:\t" + g.edges.maxBy(x => x.size).size + "\n"
    s = s + "--- Edge Labels ---\n"
    val edgeLabelSet = g.edges.map(x => x.label.toString).toSet
    s = s + "Number of different labels:\t" + edgeLabelSet.size + "\n"
    // The fold yields ", a, b" for labels {a, b}, and the two tail calls drop the leading ", ".
    s = s + "Unique labels:\t" + edgeLabelSet.foldLeft("")((x, y) => x + ", " + y).tail.tail + "\n"
    // maxD is computed before the extensive block because it bounds both the pair visit and the
    // degree histogram.
    val maxD = g.nodes.maxBy(x => x.degree).degree
    if (extensive) {
      s = s + "Distribution of Labels:\n"
      for (l <- edgeLabelSet) {
        s = s + "- " + l + ": " + g.edges.filter(x => x.label.toString == l).size + "\n"
      }
      val t = new FrequencyTable(g)
      t.purelyVisitPairs(maxD)
      s = s + "Number of edge pairs: " + t.sum + "\n"
    }
    s = s + "-- Nodes --\n"
    s = s + "Minimal degree:\t" + g.nodes.minBy(x => x.degree).degree + "\n"
    s = s + "Maximal degree:\t" + maxD + "\n"
    if (extensive) {
      s = s + "Distribution of Degrees:\n"
      // Degrees 0 through maxD inclusive are checked, and only degrees that have nodes are
      // printed.
      for (i <- 0 until maxD + 1) {
        val count = g.nodes.filter(x => x.degree == i).size
        if (count > 0) {
          s = s + "- " + i + ": " + count + "\n"
        }
      }
    }
    s = s + "--- Node Labels ---\n"
    val nodeLabelSet = g.nodes.map(x => x.getLabel).toSet
    s = s + "Number of different labels:\t" + nodeLabelSet.size + "\n"
    s = s + "Unique labels:\t" + nodeLabelSet.foldLeft("")((x, y) => x + ", " + y).tail.tail + "\n"
    if (extensive) {
      s = s + "Distribution of Labels:\n"
      for (l <- nodeLabelSet) {
        s = s + "- " + l + ": " + g.nodes.filter(x => x.getLabel == l).size + "\n"
      }
    }
    return s
  }

  /** Checks if graph is acyclic by repeatedly removing nodes without outgoing edges. */
  def isAcyclic(g: Graph[LNode, LHyperEdge]): Boolean = {
    val x = g.clone
    val nodes = x.nodes.toVector.sortWith((x,y) => x.outDegree < y.outDegree)
    // Nodes are bucketed by out-degree; a missing bucket reads as an empty set.
    val degreeMap = scala.collection.mutable.HashMap[Int, Set[x.NodeT]]().withDefaultValue(Set[x.NodeT]())
    for (n <- nodes) {
      val outDegree = n.outDegree
      degreeMap(outDegree) = degreeMap(outDegree) + n
    }
    // The graph is acyclic exactly when repeatedly removing zero-out-degree nodes empties it.
    while(!degreeMap(0).isEmpty) {
      val n = degreeMap(0).head
      val neighbors = n.neighbors
      // Removes n together with its incident edges, which can lower its neighbours' out-degrees.
      x -!= n
      degreeMap(0) = degreeMap(0) - n
      for (y <- neighbors) {
        // Each neighbour is taken out of the bucket one above its current out-degree and placed in
        // the bucket for its current out-degree.
        val i = y.outDegree + 1
        degreeMap(i) = degreeMap(i) - y
        val outDegree = y.outDegree
        degreeMap(outDegree) = degreeMap(outDegree) + y
      }
    } 
    return x.nodes.isEmpty
  }

  def stronglyConnectedComponents(g: Graph[LNode, LHyperEdge]): Vector[Set[LNode]] = {
    // Each strong component becomes a set of its node values.
    val res = g.strongComponentTraverser().map(c => c.nodes.map(n => n.value)).toVector

    return res
  }

}

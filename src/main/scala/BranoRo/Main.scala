package BranoRo

import scalax.collection.mutable.Graph
import scalax.collection.edge.LHyperEdge

import DigramEdge._
import HyperEdge._

/** The start: the first argument names the command, the rest go to it. */
object Main {

  def main(args: Array[String]) {
    args.headOption match {
      case Some("stats") => GraphStatistics.stats(args.tail)
      case Some("compress") => compress(args.tail)
      case _ => sys.error("Unknown command")
    }
  }

  /** compress FILE [t=...] [sep=...] [sav=std] [counter=...] [bound=N] [perms=y|n] [maxRank=N] */
  def compress(args: Array[String]) {
    val params = GraphStatistics.readParams(args)
    val g = GraphStatistics.readGraph(params)
    val X = GraphStatistics.readSizes(params)
    val perms = params.getOrElse("perms", "y") match {
      case "y" => true
      case "n" => false
      case _ => sys.error("Perms is a boolean value, enter either \"y\" or \"n\".")
    }
    println("Graph size: " + X.size(g))
    val grammar = compress(g, X, params.getOrElse("counter", "dfs"), params.getOrElse("bound", "0").toInt,
      perms, params.getOrElse("maxRank", "0").toInt)
    println(grammar)
    println("Grammar size: " + grammar.size)
    println("Grammar nodesize: " + grammar.nodeSize)
    println("Grammar edgesize: " + grammar.edgeSize)
    val d = grammar.decompress()
    println("Decompressed nodes: " + d.nodes.size)
    println("Decompressed edges: " + d.edges.size)
  }

  /**
   * Replaces the most frequent digram by a nonterminal edge until no digram occurs twice. g becomes
   * the grammar's start graph.
   */
  def compress(g: Graph[LNode, LHyperEdge], X: GraphSize, counter: String, bound: Int, perms: Boolean, maxRank: Int): HRGrammar = {
    val c: DigramCounter = counter match {
      case "bfs" => new BFSCounter(g, X, perms, maxRank)
      case "dfs" => new DFSCounter(g, X, perms, maxRank)
      case "boundedDfs" => new BoundedDFSCounter(g, X, perms, maxRank, bound)
      case "boundedNodeDfs" => new BoundedNodeDFSCounter(g, X, perms, maxRank, bound)
      case _ => sys.error("Unknown counter")
    }
    val grammar = new HRGrammar(g, X, perms, maxRank)
    c.traverseEdges
    c.initializePQ
    var d = c.getMostFrequentDigram
    var i = 0
    while (c.digramFrequencies(d).size > 1) {
      val nt = "NT:" + i
      val occurrences = c.digramFrequencies(d).toList
      c.removeDigram(d)
      for ((e1, e2) <- occurrences) {
        // Before the replacement, since it reads the neighbours of e1 and e2 in the graph.
        c.decreaseFreq(e1, e2)
        val e = grammar.replace(e1, e2, d, nt)
        c.increaseFreq(e)
      }
      i += 1
      d = c.getMostFrequentDigram
    }
    grammar.sanitize
    grammar
  }
}

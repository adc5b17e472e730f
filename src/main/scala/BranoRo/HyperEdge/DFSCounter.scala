package BranoRo.HyperEdge

import scala.collection.mutable.Stack
import scalax.collection.mutable.Graph
import scalax.collection.edge.LHyperEdge
import BranoRo.DigramEdge.LNode

class DFSCounter(g: Graph[LNode, LHyperEdge], X: GraphSize = StandardSizes, perms:Boolean = true, maxRank: Int = 0) extends DigramCounter {
  val ft = new FrequencyTable(g, X, perms, maxRank, 0)
  
  
  /**
   * Fuehrt einen Tiefendurchlauf ueber die Kanten von <code>g</code> durch, beginnend bei einer Kante des Knotens mit dem geringsten Eingangsgrad,
   * dabei werden fuer jede besuchte Kante alle Digramme mit benachbarten, noch nicht besuchten Kanten gezaehlt
   * Ist der Stapel leer, aber noch nicht jede Kante besucht, wird bei einem noch nicht erreichten Knoten mit geringstem Eingangsgrad weitergemacht
   */
   def traverseEdges = {
    // minBy fails on a graph without edges; nodes without edges are never a start.
    val start = g.nodes.filter(_.edges.nonEmpty).minBy((x) => (x.inDegree))
    var done = Set.empty[g.EdgeT]
    val (e,i) = (start.edges.head, start)
    val last = Stack((e,i))
    while(!last.isEmpty) {
        val (e,i) = last.pop
        // An edge may be pushed once per visited neighbour; only its first pop counts.
        if(!done(e)) {
          done += e
          // inzidente Kanten zu Nachbarn
          var neighbors = Set.empty[g.EdgeT]
          for(y <- e.nodes) {
            // Only unvisited edges are paired, so each adjacent pair is counted once, when the
            // first of its two edges is visited.
            val iter = y.edges.filter((x) => (!done(x))).toIterator
            while(iter.hasNext) {
              val x = iter.next
              // An edge sharing several nodes with e appears once per shared node; this keeps it
              // to one count.
              if(!neighbors(x)) {
                if(!done(x)) {
                  last.push((x,y))
                }
              	ft.countFrequency(x.toOuter,e.toOuter)
                neighbors += x
              }  
            }
          }
          if(done.size % 10000 == 0) println("Fertige Kanten: "+done.size+"/"+g.edges.size)
        }
        // Restart from a node whose first edge is unvisited, so the loop ends only once every edge
        // is done.
        if(last.isEmpty && done != g.edges){
          val start = g.nodes.filter(x => x.edges.nonEmpty && !done(x.edges.head)).minBy((x) => (x.inDegree))
          last.push((start.edges.head,start))
        }
      }
  }

  def clear = {
    ft.clear
  }
  
  def prioClear = {
    ft.prioClear
  }
  
  def getMostSavingDigram: LUDigram = {
    ft.getMostSavingDigram
  }
  
  def getMostFrequentDigram: LUDigram = {
    ft.getMostFrequentDigram
  }
  def digramFrequencies = ft.digramFrequencies
   
  def decreaseFreq(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode]) = {
    ft.decreaseFreq(e1, e2)
  }
  
  def increaseFreq(e: LHyperEdge[LNode]) = {
    ft.increaseFreq(e)
  }
  
  def lastFreq: Int = {
    ft.lastFreq
  }
  def removeDigram(d: LUDigram) =
    ft.removeDigram(d)
  
  def initializePQ =
    ft.initializePQ
}

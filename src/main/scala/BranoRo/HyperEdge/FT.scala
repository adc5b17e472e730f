/*
 * Declares the operations of a digram frequency table over edges of type E, plus the counters sum
 * and visitedEdges that implementations update.
 */
package BranoRo.HyperEdge

trait FT[E] {
  type occ = (E,E)
  var sum = 0l
  var visitedEdges = 0l
  
  def frequencies(d: LUDigram): Iterable[occ]
  def clear: Unit
  def prioClear: Unit
  def countFrequency(e1: E, e2: E): Unit
  def initializePQ: Unit
  def decreaseFreq(e1: E, e2: E): Unit
  def increaseFreq(e: E): Unit
  def addOccurrence(e1: E, e2: E, d: LUDigram): Unit
  def getMostFrequentDigram: LUDigram
  def purelyVisitPairs(bound: Int): Unit
}

/*
 * Declares a digram counter: traverseEdges fills the frequency table ft with digram counts, then
 * the other members query, adjust or remove them.
 */
package BranoRo.HyperEdge

import scala.collection.mutable.{HashMap, LinkedHashSet}
import scalax.collection.edge.LHyperEdge
import BranoRo.DigramEdge.LNode

trait DigramCounter {
  def traverseEdges
  def clear
  def prioClear
  def getMostSavingDigram: LUDigram
  def getMostFrequentDigram: LUDigram
  /**
   * Maps each digram to its counted edge pairs; LinkedHashSet keeps pairs in insertion order.
   */
  def digramFrequencies: HashMap[LUDigram, LinkedHashSet[(LHyperEdge[LNode], LHyperEdge[LNode])]]
  def decreaseFreq(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode])
  def increaseFreq(e: LHyperEdge[LNode])
  def lastFreq: Int
  def removeDigram(d: LUDigram)
  def initializePQ
  
  def ft: FrequencyTable
}

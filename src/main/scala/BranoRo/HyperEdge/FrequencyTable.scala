/*
 * Counts how often pairs of hyperedges that share nodes in g form the same LUDigram, and ranks
 * those digrams in an array of frequency buckets. countFrequency fills digramFrequencies.
 * initializePQ then buckets every digram with two or more edge-disjoint occurrences and drops the
 * rest. getMostFrequentDigram picks from the highest non-empty bucket and leaves lastFreq and
 * lastMax set for removeDigram. decreaseFreq and increaseFreq adjust occurrences around changed
 * edges, and digrams seen only once wait in possible; the purelyVisit methods only count edge
 * pairs in sum.
 */
package BranoRo.HyperEdge

import BranoRo.DigramEdge.LNode

import java.util.Date
import scalax.collection.edge.LkHyperEdge

import scala.annotation.tailrec
import scalax.collection.edge.LHyperEdge
import scala.collection.mutable
import scala.collection.mutable.ArrayStack
import scalax.collection.mutable.{ Graph => MGraph }

/**
 * Datastructure to count and maintain digram frequencies
 * The Frequency Table is the central datastructure in BranoRo, it counts digram frequencies and returns a
 * most frequent digram when called. On top of that its core functionalities are increaseFreq, decreaseFreq and
 * initializePQ. This implementation is based on a priority queue which is an Array of Sets.
 *
 * @param g The starting Graph
 */
class FrequencyTable(g: MGraph[LNode, LHyperEdge], X: GraphSize = StandardSizes, perms: Boolean = true, bound: Int = 0, maxDegree: Int = 0) extends FT[LHyperEdge[LNode]] {

  var disregardedDegreeBounds = 0

  /**
   * Unordered node pairs times a third node: 5 nodes give 10 * 3 = 30. The leading toLong keeps
   * the whole product in Long arithmetic.
   */
  val maxPairs: Long = (g.nodes.size.toLong * (g.nodes.size-1) / 2) * (g.nodes.size-2)

  /**Datastructure that saves all digrams and their occurrences*/
  var digramFrequencies = new mutable.HashMap[LUDigram, mutable.LinkedHashSet[occ]]

  /**Initializing the priority queue with floor(sqrt(number of edges)) buckets, but at least three, the last bucket also holds all higher frequencies */
  val priority = Array.fill(math.max(3, math.sqrt(g.edges.size).toInt)) { Set[(LUDigram, Int)]() }
  /**
   * Digrams that addOccurrence has seen once, mapped to that occurrence, until a second
   * edge-disjoint occurrence moves them into digramFrequencies.
   */
  var possible = new mutable.HashMap[LUDigram, occ]
  /**
   * Highest bucket getMostFrequentDigram may pick from; it starts at the top bucket and is only
   * ever lowered in this class.
   */
  var lastFreq = priority.size - 1
  /**
   * Count of the digram last returned by getMostFrequentDigram, so removeDigram can find its entry
   * (d, lastMax) in bucket lastFreq.
   */
  var lastMax = 0
  var boundCount = 0

  /**
   * Ring buffers of millisecond durations for the four timed steps of purelyVisitBoundedDFS,
   * indexed by finished nodes modulo 10000.
   */
  val times1 = new Array[Long](10000)
  val times2 = new Array[Long](10000)
  val times3 = new Array[Long](10000)
  val times4 = new Array[Long](10000)
  var inStack = 1l

  def clear = {
    digramFrequencies.clear
    sum = 0
    visitedEdges = 0
    disregardedDegreeBounds = 0
  }

  def prioClear = {
    sum = 0
    visitedEdges = 0
    disregardedDegreeBounds = 0
    possible.clear
  }

  def frequencies(d: LUDigram): Iterable[occ] = digramFrequencies(d)

  def getGraph = g

  /**
   * Must-external nodes are those with edges besides x1 and x2. With perms, every subset of the
   * pair's other nodes, up to bound, is added to them, giving one digram per choice. Both
   * orientations are checked so an existing digram is reused either way round, and a pair joins it
   * only if neither edge already appears in its occurrences.
   */
  def countFrequency(x1: LHyperEdge[LNode], x2: LHyperEdge[LNode]): Unit = {
    sum += 1
    if (sum % 100000 == 0) println("Besuchte Paare: " + sum)
    val (e1, e2) = (g get x1, g get x2)
    val mustExternal = makeExternalIDList(e1, e2)
    //Every subset of the optional external nodes up to size bound is tried here
    val optional = if (perms) {
      powerSet(
        (e1.nodes.toSet[g.NodeT].map(nd => nd.getId) ++
          e2.nodes.toSet[g.NodeT].map(nd => nd.getId)) --
          mustExternal.toSet, bound).map(s => s.toList)
    } else Set[Iterable[Int]](Set())
    for (s <- optional) {
      if (bound == 0 || (mustExternal ++ s).size <= bound) {
        val d1 = new LUDigram(x1, x2, mustExternal ++ s, X)
        val d2 = new LUDigram(x2, x1, mustExternal ++ s, X)
        if (!d1.external.isEmpty) {
          if (digramFrequencies.contains(d1) && !digramFrequencies(d1).contains((x1, x2)) && !digramFrequencies(d1).contains((x2, x1))) {
            if (!digramFrequencies(d1).exists(tpl => tpl._1 == x1) && !digramFrequencies(d1).exists(tpl => tpl._2 == x1) &&
              !digramFrequencies(d1).exists(tpl => tpl._1 == x2) && !digramFrequencies(d1).exists(tpl => tpl._2 == x2)) {
              digramFrequencies(d1) += ((x1, x2))
            }
          } else if (digramFrequencies.contains(d2) && !digramFrequencies(d2).contains((x1, x2)) && !digramFrequencies(d2).contains((x2, x1))) {
            if (!digramFrequencies(d2).exists(tpl => tpl._1 == x1) && !digramFrequencies(d2).exists(tpl => tpl._2 == x1) &&
              !digramFrequencies(d2).exists(tpl => tpl._1 == x2) && !digramFrequencies(d2).exists(tpl => tpl._2 == x2)) {
              digramFrequencies(d2) += ((x1, x2))
            }
          } else if (!digramFrequencies.contains(d1) && !digramFrequencies.contains(d2)) {
            digramFrequencies(d1) = mutable.LinkedHashSet[occ]((x1, x2))
          }
        }
      }
    }
  }

  /**
   * Each round adds one element to every set in acc, so round k holds all subsets of size up to k.
   * It stops once the full set appears or a round adds nothing, which is how bound > 0 ends.
   * Example: {1,2,3} with bound 2 gives the empty set, three singletons and three pairs.
   */
  private def powerSet(set: Set[Int], bound: Int, acc: Set[Set[Int]] = Set(Set[Int]())): Set[Set[Int]] = {
    val newAcc = if (bound > 0) {
      set.foldLeft(acc) { (a, i) => 
        a ++ (for {
          s <- acc if !s(i) && s.size < bound
        } yield s + i)
      }
    } else {
       set.foldLeft(acc) { (a, i) =>
         a ++ (for { s <- acc if !s(i) } yield s + i)
       }
    }
    if (newAcc.contains(set) || newAcc == acc) newAcc
    else powerSet(set, bound, newAcc)
  }

  /**
   * Initializing the priority queue for digram selection with the counted digrams
   */
  def initializePQ: Unit = digramFrequencies.foreach {
    // Bucket index is the occurrence count capped at the last bucket: with 10 buckets, counts 9
    // and 40 both go to bucket 9 and keep their true count in the tuple. Digrams with a single
    // occurrence are dropped, not ranked.
    case (d, s) => if (s.size > 1)
      if (s.size >= priority.size) priority(priority.size - 1) += ((d, s.size))
      else priority(s.size) += ((d, s.size))
    else digramFrequencies -= d
  }

  /**
   * For each of e1 and e2, the edges touching any of its nodes except that edge itself; an edge
   * touching both appears in both sets.
   */
  def getContext(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode]): (Set[LHyperEdge[LNode]], Set[LHyperEdge[LNode]]) = {
    val (x1, x2) = (g get e1, g get e2)
    ((x1.nodes map (n => ((n edges) map (_.toOuter)).toSet - e1)).toSet.flatten, (x2.nodes map (n => ((n edges) map (_.toOuter)).toSet - e2)).toSet.flatten)
  }

  def getContext(e: LHyperEdge[LNode]): Set[LHyperEdge[LNode]] = {
    val x = g get e
    (x.nodes map (n => ((n edges) map (_.toOuter)).toSet - e)).toSet.flatten
  }

  /**
   * Removes the pair in both orientations from every digram holding it and moves that digram down
   * one bucket, capping both indexes. With 10 buckets, 10 occurrences stay in bucket 9 with count
   * 9, while 3 occurrences go from bucket 3 to bucket 2. A digram left with one occurrence leaves
   * digramFrequencies, as in initializePQ.
   */
  def findOccurrenceAndDecrease(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode]): Unit = digramFrequencies foreach {
    case (d, o) =>
      if (o.contains((e1, e2)) || o.contains((e2, e1))) {
        val (oldPrio, oldFreq) = if (o.size < priority.size) (o.size, o.size) else (priority.size - 1, o.size)
        val (newPrio, newFreq) = if (o.size <= priority.size) (o.size - 1, o.size - 1) else (priority.size - 1, o.size - 1)
        digramFrequencies(d) -= ((e1, e2))
        digramFrequencies(d) -= ((e2, e1))
        priority(oldPrio) -= ((d, oldFreq))
        if (newPrio > 1) priority(newPrio) += ((d, newFreq))
        else digramFrequencies -= d
      }
  }

  /**
   * Every digram that pairs e1 or e2 with an edge sharing one of their nodes loses that
   * occurrence.
   */
  def decreaseFreq(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode]): Unit = {
    val (c1, c2) = getContext(e1, e2)
    c1.foreach(findOccurrenceAndDecrease(_, e1))
    c2.foreach(findOccurrenceAndDecrease(_, e2))
  }

  private def everyPair(s: Set[g.EdgeT], e: g.EdgeT): Set[(g.EdgeT, g.EdgeT)] = {
    for (e1 <- s)
      yield (e, e1)
  }

  /**
   * Above maxDegree, e is paired with one edge per label group, with NT labels grouped by text
   * before the last colon. Edges already present in a recorded or pending pair with matching label
   * fields are skipped, and a group whose edges are all skipped gives no pair.
   */
  private def getPairs(s: Set[g.EdgeT], e: g.EdgeT): Set[(g.EdgeT, g.EdgeT)] = {
    if (maxDegree != 0 && s.size > maxDegree) {
      // NT labels are cut at their last colon, so NT labels differing only after it share a group;
      // other labels group by exact text.
      val distinctLbls = for (x <- s) yield if (x.label.toString().startsWith("NT"))
        x.label.toString.substring(0, x.label.toString.lastIndexOf(":"))
      else x.label.toString
      val eByLbl = distinctLbls.map(l => {
        s.filter(x => 
          if (l.startsWith("NT")) {
            x.label.toString.startsWith(l + ":")
          }
          else {
            x.label.toString.equals(l)
          }
        )
      })
      // Leading edges that match a recorded or pending occurrence are skipped, and headOption
      // keeps the first edge that survives; foldLeft ORs the match over every digram and every
      // possible entry.
      for (eSet <- eByLbl; p <- eSet.dropWhile(x => {
        (digramFrequencies.map(tpl => tpl._2.exists(y => 
          (y._1.label.toString().split(":").take(2).toList == x.label.toString.split(":").take(2).toList &&
          y._2 == x.toOuter) )) ++
        possible.map(tpl =>
        (tpl._2._1.label.toString().split(":").take(2).toList, tpl._2._2).equals(
          (e.label.toString.split(":").take(2).toList, x.toOuter)))).foldLeft(false)(_ || _)
      }).headOption) yield (e, p)
    }
    else everyPair(s, e)
  }

  /**
   * Pairs e with the other edges at each of its nodes and records each pair under one digram per
   * allowed external set, built as in countFrequency. Here e is always first, no reversed digram
   * is tried, and digrams without external nodes are kept.
   */
  def increaseFreq(e: LHyperEdge[LNode]): Unit = {
    val x = g get e
    for (
      n <- x.nodes;
      (e1, e2) <- getPairs(n.edges.toSet[g.EdgeT] - x, x)
    ) {
      val mustExt = makeExternalIDList(e1,e2)
      val optional = if (perms) { 
        powerSet( 
          (e1.nodes.toSet[g.NodeT].map(nd => nd.getId) ++
           e2.nodes.toSet[g.NodeT].map(nd => nd.getId)) --
           mustExt.toSet, bound).map(s => s.toList)
      } else Set[Iterable[Int]](Set())
      for (s <- optional if (bound == 0 || (mustExt ++ s).size <= bound)) {
        val d = new LUDigram(e1.toOuter, e2.toOuter, mustExt ++ s, X)
        addOccurrence(e1.toOuter, e2.toOuter, d)
      }
    }
  }

  /**
   * For a known digram, the pair is added only if neither edge appears in any stored occurrence,
   * and the digram moves up one bucket, capped at the last. An unknown digram's first pair waits
   * in possible. A second pair with four distinct edges, whose stored edges are still in g,
   * promotes it straight to bucket 2, which is why there are at least three buckets.
   */
  def addOccurrence(e1: LHyperEdge[LNode], e2: LHyperEdge[LNode], d: LUDigram): Unit = {
    if (digramFrequencies.contains(d)) {
      val oldFreq = digramFrequencies(d).size
      if (!digramFrequencies(d).exists(tpl => tpl._1 == e1) && !digramFrequencies(d).exists(tpl => tpl._2 == e1) &&
        !digramFrequencies(d).exists(tpl => tpl._1 == e2) && !digramFrequencies(d).exists(tpl => tpl._2 == e2)) {
        digramFrequencies(d) += ((e1, e2))
        // With 10 buckets, an old count of 9 leaves bucket 9 as (d, 9) and re-enters it as (d,
        // 10); below the cap the digram moves from bucket oldFreq to oldFreq + 1.
        if (priority.size <= oldFreq)
          priority(priority.size-1) -= ((d, oldFreq))
        else priority(oldFreq) -= ((d, oldFreq))
        if (priority.size <= oldFreq + 1)
          priority(priority.size-1) += ((d, oldFreq + 1))
        else priority(oldFreq + 1) += ((d, oldFreq + 1))
      }
    } else {
      if (possible.contains(d)) {
        val (y1, y2) = possible(d)
        // Four distinct edges mean the two occurrences share no edge; otherwise the pending pair
        // stays.
        if (Set(y1, y2, e1, e2).size == 4) {
          if (g.contains(y1) && g.contains(y2)) {
            digramFrequencies(d) = mutable.LinkedHashSet[occ]((y1, y2), (e1, e2))
            priority(2) += ((d, 2))
            possible -= d
          } else possible(d) = (e1, e2)
        }
      }
      else possible(d) = (e1, e2)
    }
  }

  /**
   * True if any occurrence of d holds an edge no longer in g, found through the
   * NoSuchElementException that g get throws, with details printed.
   */
  def testOnly(d: LUDigram): Boolean = {
    var x = false
    for (
      (e1,e2) <- digramFrequencies(d)
    ) {
      try {
        g get e1
        g get e2
      }
      catch {
        case e: NoSuchElementException =>
          println("E1: " + e1 + ", E2: " + e2 + ", Digram: " + d)
          println(e.getMessage)
          x = true
      }
    }
    x
  }

  def testWithout(d: LUDigram): Boolean = {
    var x = false
    for ( 
      i <- (0 until priority.size).reverse;
      (d2,f) <- priority(i);
      if d2 != d;
      (e1,e2) <- digramFrequencies(d2)
    ) {
      try {
        g get e1
        g get e2
      }
      catch {
        case e: NoSuchElementException =>
          println("E1: " + e1 + ", E2: " + e2 + ", Digram: " + d)
          println("Frequency: " + f)
          println(e.getMessage)
          x = true
      }
    }
    x
  }

  def test: Unit = {
    for ( 
      i <- (0 until priority.size).reverse;
      (d,f) <- priority(i);
      (e1,e2) <- digramFrequencies(d)
    ) {
      try {
        g get e1
        g get e2
      }
      catch {
        case e: NoSuchElementException =>
          println("E1: " + e1 + ", E2: " + e2 + ", Digram: " + d)
          println("Frequency: " + f)
          println(e.getMessage)
      }
    }
  }

  /**
   * Removes a bucket entry only if d sits in bucket lastFreq with count lastMax, as the digram
   * returned by the preceding getMostFrequentDigram call does.
   */
  def removeDigram(d: LUDigram): Unit = {
    digramFrequencies -= d
    priority(lastFreq) -= ((d, lastMax))
  }

  /**
   * Ids of the nodes of e1 or e2 that have some other edge. Example: e1 on a, b and e2 on b, c,
   * where only c has a further edge, give just c's id.
   */
  private def makeExternalIDList(e1: g.EdgeT, e2: g.EdgeT): List[Int] = {
    (e1.nodes.toSet[g.NodeT] union e2.nodes.toSet[g.NodeT]).toList.filterNot(
      (x: g.NodeT) => (x.edges.toSet - e1 - e2).isEmpty
    ).map(nd => nd.getId)
  }

  override def toString(): String = digramFrequencies.toString

  /**
   * @return The most frequent digram
   */
  def getMostFrequentDigram: LUDigram = {
    var d: LUDigram = null
    while (lastFreq >= 0 && priority(lastFreq).size == 0) { lastFreq = lastFreq - 1 }
    if (lastFreq > 0) {
      while (d == null) {
        if (priority(lastFreq).size == 0) lastFreq -= 1
        // In the capped last bucket counts differ, so only digrams with the highest true count
        // compete and the largest sav value wins; in lower buckets sav alone decides.
        if(lastFreq == priority.size - 1) {
          val max = priority(lastFreq).maxBy(_._2)._2
          d = priority(lastFreq).filter(x => x._2 == max).map(x => (x._1, x._1 sav max)).maxBy(_._2)._1
          lastMax = max
        }
        else {
          d = priority(lastFreq).map(x => (x._1, x._1 sav lastFreq)).maxBy(_._2)._1
          lastMax = lastFreq
        }
      }
    }
    else {
      // With nothing ranked, returns a placeholder digram on two fresh edges over new nodes 1, 2
      // and 3, with no external nodes and an empty occurrence set stored for it.
      d = new LUDigram(LkHyperEdge(new LNode(1), new LNode(2))(""), LkHyperEdge(new LNode(2), new LNode(3))(""), List(), X)
      digramFrequencies(d) = mutable.LinkedHashSet[occ]()
      lastMax = lastFreq
    }
    d
  }

  /**
   * @return The most saving digram
   */
  def getMostSavingDigram: LUDigram = {
    // Considers every recorded digram, bucketed or not, ranked by sav of its occurrence count.
    if(digramFrequencies.size > 0)
      digramFrequencies.map(x => (x._1, x._1 sav x._2.size)).maxBy(_._2)._1
    else {
      val d = new LUDigram(LkHyperEdge(new LNode(1), new LNode(2))(""), LkHyperEdge(new LNode(2), new LNode(3))(""), List(), X)
      digramFrequencies(d) = mutable.LinkedHashSet[occ]()
      d
    }
  }

  def purelyVisitPairs(n: Int = 0) = {
    purelyVisitRec(g.edges.toSet, n)
  }

  /**
   * Counts each edge's pairs with edges not yet taken, so a pair is seen from one edge only,
   * though two edges sharing two nodes count twice. With n > 0, only nodes of at most n edges
   * contribute. undone must be non-empty, since head of an empty set throws.
   */
  @tailrec
  private def purelyVisitRec(undone: Set[g.EdgeT], n: Int): Unit = {
    val e = undone.head
    val tail = undone - e
    if (n > 0) 
      for (
        x <- e.nodes; if x.edges.size <= n;
        y <- x.edges; if tail(y)
      ) sum += 1
    else
      for (
        x <- e.nodes;
        y <- x.edges; if tail(y)
      ) sum += 1
    if (!tail.isEmpty) {
      purelyVisitRec(tail, n)
    }
  }

  private def pairs(s: Set[g.EdgeT]): Set[(g.EdgeT, g.EdgeT)] = {
    pRec(s, Set[(g.EdgeT, g.EdgeT)]())
  }

  private def pRec(s: Set[g.EdgeT], acc: Set[(g.EdgeT, g.EdgeT)]): Set[(g.EdgeT, g.EdgeT)] = {
    // Fewer than two edges give no pairs. {a,b,c} yields (a,b), (a,c), (b,c).
    if (s.size < 2) acc
    else pRec(s.tail, acc ++ (for (i <- s.tail) yield (s.head, i)))
  }

  /**
   * Above b edges, edges are grouped by label and paired by position. Two groups zip element by
   * element, so groups of 3 and 2 give 2 pairs. A group paired with itself matches its first half
   * with its last half, so 5 edges give 2 pairs.
   */
  private def boundedPairs(s: Set[g.EdgeT], b: Int = 0): Set[(g.EdgeT, g.EdgeT)] = {
    if (b == 0 || s.size <= b) pairs(s)
    else { 
      val distinctLbls = for (x <- s) yield x.label.toString 
      if (distinctLbls.size * distinctLbls.size > s.size * s.size) pairs(s)
      else {
        boundCount += 1
        val eByLbl = distinctLbls.map(l => s.filter(x => x.label.toString == l))
        val cart = for (s1 <- eByLbl; s2 <- eByLbl) yield Set(s1,s2)
        val res = cart.map(s => 
          if (s.head == s.last) {
            s.head.take(s.head.size/2) zip s.head.takeRight(s.head.size/2)
          }
          else s.head zip s.last)

        res.flatten
      }
    }
  }

  /**
   * Walks g depth first with an explicit stack, starting each component at the unfinished node of
   * smallest in-degree, and counts the boundedPairs of each node's edges in sum. Flipping aware on
   * push stops a node from being pushed again; set holds unfinished nodes, and a node popped again
   * after finishing is skipped.
   */
  def purelyVisitBoundedDFS(b: Int = 0): Unit = {
    var time = new Date().getTime
    val set = new mutable.HashSet[g.NodeT] ++ g.nodes
    val start = g.nodes minBy(_.inDegree)
    val aware = start.aware
    start.aware = !start.aware

    // number of connected components started since the last output
    var aCount = 0
    // number of finished nodes
    var i = 0
    val last = new ArrayStack[LNode]
    last.push(start.value)

    while (!last.isEmpty) {
      val time1 = new Date().getTime
      val a = g get last.pop
      times1(i % 10000) = new Date().getTime - time1 
      if (set(a)) {
        val time2 = new Date().getTime
        for (
          nd <- a.neighbors;
          if nd.aware == aware
        ) {
          last.push(nd.value)
          nd.aware = !nd.aware
          inStack += 1
        }
        times2(i % 10000) = new Date().getTime - time2 

        val edges = a.edges
        val time3 = new Date().getTime
        val edgePairs = boundedPairs(edges.toSet, b)
        times3(i % 10000) = new Date().getTime - time3 

        val time4 = new Date().getTime
        // A pair sharing an already finished node counts only if both edges span the same nodes.
        for (
          (e1, e2) <- edgePairs
          if (if (e1.nodes.toSet.intersect(e2.nodes.toSet).foldLeft(false)((x, y) => x || !set(y))) e1.nodes.toSet == e2.nodes.toSet
              else true)
        ) sum += 1
        times4(i % 10000) = new Date().getTime - time4 

        set -= a
        i += 1
        if (i % 10000 == 0) {
          println("Fertige Knoten: " + i + "/" + g.nodes.size)
          val endTime = new Date().getTime
          println("Time since last output: " + (endTime - time))
          println("Average time for Pop: " + times1.sum / 10000.0)
          println("Average time for neighbors: " + times2.sum / 10000.0)
          println("Average time for edgePairs: " + times3.sum / 10000.0)
          println("Average time for pair counting: " + times4.sum / 10000.0)
          println("Amount of nodes that were over bound: " + boundCount)
          println("Amount of connected components: " + aCount)
          println("Pairs so far: " + sum)
          aCount = 0
          boundCount = 0
          time = new Date().getTime
        }
      }
      if (last.isEmpty && !set.isEmpty) {
        val next = set minBy(_.inDegree)
        aCount += 1
        inStack += 1
        last.push(next.value)
        next.aware = !next.aware
      }
    }
    println("Put " + inStack + " nodes on the stack.")
  }

}

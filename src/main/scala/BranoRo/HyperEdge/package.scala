package BranoRo

import scalax.collection.GraphEdge.{Sequence, CollectionKind}

package object HyperEdge {
  /**
   * Hyperedges built from an Iterable of nodes keep their node order: a nonterminal edge's nodes
   * map by position onto its rule's external nodes, and the library hashes directed hyperedges by
   * position even where a bag would compare them without it.
   */
  implicit val endpointsKind: CollectionKind = Sequence
}

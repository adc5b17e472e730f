package BranoRo

import scalax.collection.GraphPredef.EdgeLikeIn

package object DigramEdge {
  /** An inner edge of a mutable graph seen as its edge class, which gives access to its label. */
  type EdgeCont[N, E[+X] <: EdgeLikeIn[X]] = E[scalax.collection.mutable.Graph[N, E]#NodeT]
}

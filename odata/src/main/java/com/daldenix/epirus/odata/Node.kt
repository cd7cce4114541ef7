/*
 * Parse tree node, built either as a leaf comparison or as two subtrees joined by an operator.
 */
package com.daldenix.epirus.odata

data class Node(
  var left: Node? = null,
  var operator: LogicalOperator? = null,
  val right: Node? = null,
  var leaf: FilterValue? = null
)

/*
 * Joins two filter subtrees; names stay lowercase to match the parser's lowercased valueOf lookup.
 */
package com.daldenix.epirus.odata

enum class LogicalOperator {
  and,
  or
}

package com.daldenix.epirus.odata

/**
 * Names are lowercase because the parsed operator text is lowercased before valueOf.
 */
enum class ComparisonOperator {
  eq,  // Equal
  ne,  // Not equal
  gt,  // Greater than
  ge,  // Greater than or equal
  lt,  // Less than
  le,  // Less than or equal
  like
}

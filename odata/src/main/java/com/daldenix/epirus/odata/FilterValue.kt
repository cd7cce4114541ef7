/*
 * Holds one parsed comparison: a column name, an operator and the bracket-trimmed value text.
 */
package com.daldenix.epirus.odata

data class FilterValue(
    val fieldName: String,
    val comparisonOperator: ComparisonOperator,
    val value: String
)

package com.daldenix.epirus.odata

import java.util.regex.Pattern

class BasicFilterParser {

  /**
   * The value runs to the end of the input, matches() needs the whole leaf to fit, and operators
   * match in any case.
   */
  private val filterRegex = Pattern.compile(
      "\\(?(?<column>.+?)\\s+(?<operator>eq|ne|gt|ge|lt|le|like)\\s+(?<value>.+?)$\\)?",
      Pattern.CASE_INSENSITIVE or Pattern.COMMENTS
  )

  private val operatorRegex = Pattern.compile(
      "(?<lhs>.+)\\s(?<operator>or|and)\\s(?<rhs>.+)",
      Pattern.CASE_INSENSITIVE or Pattern.COMMENTS
  )

  fun parse(filter: String): Node {
    // This check is case-sensitive, so only lowercase and/or with a space on each side splits the
    // filter.
    val vanilla = LogicalOperator.values().none { filter.contains(" $it ") }
    if (vanilla) {
      return Node(leaf = parseLeaf(filter))
    }

    var lhs = ""
    var level = 0
    var pos = 0

    if (filter.contains('(')) {
      while (pos < filter.length) {
        if (filter[pos] == '(') {
          // New tier of conditions; only a bracket outside every group splits the filter
          if (lhs.length > 1 && level == 0) {
            // The last word before the bracket is the logical operator
            lhs = lhs.trim()
            // For "a eq 1 and (b eq 2)", lhs is "a eq 1 and", giving operator "and" and left side
            // "a eq 1".
            val operator = lhs.substring(lhs.indexOfLast { it == ' ' || it == '(' || it == ')' })
                .trim()
            val rhs = filter.substring(pos).trim()

            return Node(
                parse(lhs.removeSuffix(operator).trim()),
                LogicalOperator.valueOf(operator.lowercase()),
                parse(rhs)
            )
          }
          if (level > 0) lhs += filter[pos]
          level++
        } else if (filter[pos] == ')') {
          level--

          if (level == 0 && pos != filter.length - 1) {
            // The bracketed group is complete; the first word after it is the logical operator
            val rhs = filter.substring(pos + 1).trim()
            // For "(a eq 1) or b eq 2", rhs is "or b eq 2"; only brackets nested in the group are
            // added to lhs.
            val operator = rhs.substring(0, rhs.indexOfFirst { it == ' ' || it == '(' || it == ')' })
            val rhsNonOps = rhs.removePrefix(operator)

            return Node(
                parse(lhs),
                LogicalOperator.valueOf(operator.lowercase()),
                parse(rhsNonOps)
            )
          }
          if (level > 0) lhs += filter[pos]
        } else {
          lhs += filter[pos]
        }
        pos++
      }
      // One group spans the whole filter, so its contents are parsed alone
      return parse(lhs)
    }

    // The greedy lhs group makes the split fall on the last operator that stands as a word.
    val matcher = operatorRegex.matcher(filter.trim('(', ')', ' '))
    matcher.find()

    return Node(
        parse(matcher.group("lhs")),
        LogicalOperator.valueOf(matcher.group("operator").lowercase()),
        parse(matcher.group("rhs"))
    )
  }

  private fun parseLeaf(filter: String): FilterValue {
    val matcher = filterRegex.matcher(filter)
    if (matcher.matches()) {
      val column = matcher.group("column").trim('(', ')', ' ')
      val operator = ComparisonOperator.valueOf(matcher.group("operator").lowercase())
      val value = matcher.group("value").trim('(', ')', ' ')

      return FilterValue(column, operator, value)
    }

    throw Exception("Could not grok your request")
  }
}

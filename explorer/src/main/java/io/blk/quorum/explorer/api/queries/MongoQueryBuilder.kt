/*
 * Turns an OData-like filter string into Spring Data MongoDB Criteria. BasicFilterParser builds a
 * tree of nodes, and getCriteria walks it recursively, joining and/or nodes and converting each
 * leaf comparison. Subclasses override getColumnName to map request names to stored fields and
 * getValue to turn the string value into a typed one. Parse and conversion failures come back as
 * ApiExceptions with status 400.
 */
package io.blk.quorum.explorer.api.queries

import com.daldenix.epirus.odata.BasicFilterParser
import com.daldenix.epirus.odata.ComparisonOperator
import com.daldenix.epirus.odata.FilterValue
import com.daldenix.epirus.odata.LogicalOperator
import com.daldenix.epirus.odata.Node

import io.blk.quorum.explorer.api.ApiException

import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.http.HttpStatus

import java.util.regex.Pattern

abstract class MongoQueryBuilder(private val filter: String?) {

    open fun getColumnName(columnName: String): String {
        return columnName
    }

    open fun getValue(columnName: String, value: String): Any {
        return value
    }

    fun criteria(): Criteria {
        // A null filter yields an empty Criteria, which matches every document.
        filter ?: return Criteria()
        try {
            val result = BasicFilterParser().parse(filter)
            return getCriteria(result)
        } catch (ex: Exception) {
            // This catch also covers exceptions from subclass overrides, so an unknown column or
            // an unconvertible value also becomes a 400.
            throw ApiException(message = ex.message, status = HttpStatus.BAD_REQUEST)
        }
    }

    private fun getCriteria(node: Node): Criteria {
        if (node.leaf != null) {
            return getLeafCriteria(node.leaf!!)
        }
        if (node.operator != null) {
            when (node.operator!!) {
                LogicalOperator.and ->
                    return Criteria().andOperator(getCriteria(node.left!!), getCriteria(node.right!!))
                LogicalOperator.or ->
                    return Criteria().orOperator(getCriteria(node.left!!), getCriteria(node.right!!))
            }
        }
        // A Leaf
        return getLeafCriteria(node.leaf!!)
    }

    open fun getLeafCriteria(leaf: FilterValue): Criteria {
        val columnName = getColumnName(leaf.fieldName)
        val criteria = Criteria.where(columnName)
        // getValue receives the mapped field name, not the name written in the filter.
        val value = getValue(columnName, leaf.value)
        return when (leaf.comparisonOperator) {
            ComparisonOperator.eq -> criteria.`is`(value)
            ComparisonOperator.ne -> criteria.ne(value)
            ComparisonOperator.gt -> criteria.gt(value)
            ComparisonOperator.ge -> criteria.gte(value)
            ComparisonOperator.lt -> criteria.lt(value)
            ComparisonOperator.le -> criteria.lte(value)
            // Quoting makes regex characters literal. The match ignores case and is unanchored, so
            // like trans matches Transfer.
            ComparisonOperator.like -> criteria.regex(Pattern.quote(value.toString()), "i")
        }
    }
}

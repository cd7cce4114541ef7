/*
 * Builds event criteria from a filter, overriding only the column-name mapping through
 * EventColumn.
 */
package io.blk.quorum.explorer.api.queries

class EventsQuery(filter: String?) : MongoQueryBuilder(filter) {

    override fun getColumnName(columnName: String): String = EventColumn.valueOf(columnName).columnName

}

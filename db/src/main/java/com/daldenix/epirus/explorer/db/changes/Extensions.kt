/*
 * Drops a named index from a Mongo collection only when listIndexes reports an index with that
 * name.
 */
package com.daldenix.epirus.explorer.db.changes

import com.mongodb.client.MongoCollection

fun <TDocument> MongoCollection<TDocument>.ifExistsDropIndex(index: String) {
    if (this.listIndexes().any { it.getString("name") == index }) {
        this.dropIndex(index)
    }
}

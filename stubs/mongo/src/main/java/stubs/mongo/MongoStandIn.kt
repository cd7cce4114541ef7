/*
 * Stand-in for MongoDB (stubs/): an in-memory mongo-java-server bound to this machine, so the
 * explorer can run where no MongoDB server can be had. Data lives only while it runs.
 * Settings: MONGO_HOST (default 127.0.0.1) and MONGO_PORT (default 27017).
 */
package stubs.mongo

import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.CollectionOptions
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import de.bwaldvogel.mongo.backend.memory.MemoryCollection
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase
import de.bwaldvogel.mongo.bson.Document

/**
 * distinct as MongoDB answers it, also for a path through an array element such as "topics.0",
 * which the memory backend's own distinct cannot follow.
 */
class DistinctCollection(database: StandInDatabase, name: String, options: CollectionOptions) :
    MemoryCollection(database, name, options, database.cursors()) {

    override fun handleDistinct(query: Document): Document {
        val key = query["key"] as String
        val filter = query["query"] as Document? ?: Document()
        val values = LinkedHashSet<Any>()
        handleQuery(filter).forEach { document ->
            when (val value = valueAt(document, key.split("."))) {
                null -> Unit
                is List<*> -> value.filterNotNull().forEach { values.add(it) }
                else -> values.add(value)
            }
        }
        return Document("values", values.toList()).append("ok", 1.0)
    }

    private fun valueAt(value: Any?, path: List<String>): Any? = when {
        path.isEmpty() -> value
        value is Document -> valueAt(value[path[0]], path.drop(1))
        value is List<*> -> path[0].toIntOrNull()?.let { valueAt(value.getOrNull(it), path.drop(1)) }
        else -> null
    }
}

class StandInDatabase(name: String, backend: StandInBackend) : MemoryDatabase(name, backend.cursors()) {
    fun cursors() = cursorRegistry

    override fun openOrCreateCollection(collectionName: String, options: CollectionOptions): MemoryCollection =
        DistinctCollection(this, collectionName, options)
}

class StandInBackend : MemoryBackend() {
    fun cursors() = cursorRegistry

    override fun openOrCreateDatabase(databaseName: String): MemoryDatabase = StandInDatabase(databaseName, this)
}

fun main() {
    val host = System.getenv("MONGO_HOST") ?: "127.0.0.1"
    val port = (System.getenv("MONGO_PORT") ?: "27017").toInt()
    MongoServer(StandInBackend()).bind(host, port)
    println("MongoDB stand-in listening on $host:$port")
}

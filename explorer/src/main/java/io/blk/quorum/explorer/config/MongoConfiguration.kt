/*
 * Configures the MongoDB client, database factory, mapping converter and a GridFS template from
 * the daldenix.mongo properties. The client gets heartbeat, command and tracing listeners and
 * fixed timeouts. Building the converter first runs Mongobee change logs against the same URI and
 * database, so those changes are applied before mapped access. The GridFS template keeps files in
 * the "sources" bucket and forces filenames to be unique.
 */
package io.blk.quorum.explorer.config

import com.github.mongobee.Mongobee
import com.mongodb.BasicDBObject
import com.mongodb.MongoClient
import com.mongodb.MongoClientOptions
import com.mongodb.MongoClientURI
import com.mongodb.client.model.IndexOptions
import com.daldenix.epirus.explorer.db.DBCommandListener
import com.daldenix.epirus.explorer.db.DBHeartbeatListener
import io.opentracing.Tracer
import io.opentracing.contrib.mongo.common.TracingCommandListener
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.data.mongodb.MongoDbFactory
import org.springframework.data.mongodb.config.AbstractMongoConfiguration
import org.springframework.data.mongodb.core.SimpleMongoDbFactory
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper
import org.springframework.data.mongodb.core.convert.MappingMongoConverter
import org.springframework.data.mongodb.gridfs.GridFsTemplate

@Configuration
@ConfigurationProperties("daldenix.mongo")
class MongoConfiguration(private val tracer: Tracer) : AbstractMongoConfiguration() {

    /**
     * Both can be overridden through daldenix.mongo properties, and the defaults point at a local
     * server.
     */
    var mongoClientUri: String = "mongodb://localhost:27017"
    /**
     * Read by getDatabaseName, the factory and the migration runner, so changing it moves all
     * three together.
     */
    var mongoDBName: String = "quorum"

    override fun getDatabaseName(): String {
        return mongoDBName
    }

    @Bean
    @Throws(Exception::class)
    override fun mongoClient(): MongoClient {
        val mongoClientOptions = MongoClientOptions.builder()
            .addServerMonitorListener(DBHeartbeatListener())
            .addCommandListener(DBCommandListener())
            .addCommandListener(TracingCommandListener.Builder(tracer).build())
            .connectTimeout(java.time.Duration.ofSeconds(5).toMillis().toInt())
            .socketTimeout(java.time.Duration.ofSeconds(60).toMillis().toInt())
            .connectionsPerHost(100)
            .maxWaitTime(java.time.Duration.ofSeconds(2).toMillis().toInt())
        return MongoClient(
            MongoClientURI(mongoClientUri,
            mongoClientOptions))
    }

    override fun getMappingBasePackages(): Collection<String>? {
        return arrayListOf("com.daldenix.epirus.explorer.db.entity")
    }

    @Bean
    override fun mappingMongoConverter(): MappingMongoConverter {
        // Run the database change logs before building the converter
        val runner = Mongobee(mongoClientUri)
        runner.setDbName(mongoDBName)
        runner.setChangeLogsScanPackage("com.daldenix.epirus.explorer.db.changes")

        // Runs synchronously; an exception here fails the converter bean and so stops the
        // application context from starting.
        runner.execute()

        val converter = MappingMongoConverter(DefaultDbRefResolver(mongoDbFactory()), mongoMappingContext())

        // A null type key stops the converter from writing a _class field into stored documents.
        converter.setTypeMapper(DefaultMongoTypeMapper(null))
        // Dots in map keys are stored as ^, e.g. key "a.b" becomes "a^b", because Mongo field
        // names cannot contain dots.
        converter.setMapKeyDotReplacement("^")

        return converter
    }

    @Bean
    override fun mongoDbFactory(): MongoDbFactory {
        // Calls mongoClient() directly; in a @Configuration class Spring hands back the singleton
        // bean rather than building a second client.
        return SimpleMongoDbFactory(mongoClient(), mongoDBName)
    }

    @Bean
    fun gridFsTemplate(mongoDbFactory: MongoDbFactory): GridFsTemplate {

        // mappingMongoConverter() returns the singleton bean here, so the migrations are not run
        // again.
        val gridFsTemplate = GridFsTemplate(mongoDbFactory, mappingMongoConverter(), "sources")

        // The unique index on filename makes storing a second file under an existing name fail
        // with a duplicate key error; createIndex does nothing if the same index already exists.
        mongoDbFactory.db
            .getCollection("sources.files")
            .createIndex(BasicDBObject("filename", 1), IndexOptions().unique(true))
        return gridFsTemplate
    }
}

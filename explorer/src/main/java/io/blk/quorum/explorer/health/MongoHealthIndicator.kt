/*
 * Reports MongoDB health to Spring Boot Actuator. A buildInfo command supplies the server version.
 * The status is SYNCING while historical ingestion is enabled and UP otherwise, or DOWN with the
 * exception when data access fails.
 */
package io.blk.quorum.explorer.health

import com.daldenix.epirus.explorer.db.repository.settings.SettingsRepository
import org.springframework.boot.actuate.health.AbstractHealthIndicator
import org.springframework.boot.actuate.health.Health
import org.springframework.dao.DataAccessException
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.stereotype.Component

@Component
class MongoHealthIndicator(val mongoTemplate: MongoTemplate, val settingsRepository: SettingsRepository) : AbstractHealthIndicator() {

    override fun doHealthCheck(builder: Health.Builder) {
        try {
            val result = mongoTemplate.executeCommand("{ buildInfo: 1 }")
            builder.withDetail("version", result.getString("version"))
            if (settingsRepository.isHistoricalIngestionEnabled()) {
                builder.status("SYNCING")
            } else {
                builder.up()
            }
        } catch (e: DataAccessException) {
            // Only DataAccessException is handled here; any other exception leaves this method
            // uncaught.
            builder.down().withException(e)
        }
    }
}

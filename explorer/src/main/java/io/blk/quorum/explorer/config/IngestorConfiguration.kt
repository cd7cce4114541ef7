package io.blk.quorum.explorer.config

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Configuration
import org.springframework.core.env.Environment

/**
 * Edition and ingestion switches: the free version is the one with ENABLE_PAID_FEATURES set to
 * "disabled", as in SwaggerConfiguration, and private Quorum payloads are fetched only when
 * daldenix.ingestor.private-quorum-enabled is true.
 */
@Configuration
@ConfigurationProperties("daldenix.ingestor")
class IngestorConfiguration {
    @Autowired
    lateinit var env: Environment

    var isPrivateQuorumEnabled: Boolean = false

    val isFreeVersion: Boolean
        get() = env.getProperty("ENABLE_PAID_FEATURES") == "disabled"
}

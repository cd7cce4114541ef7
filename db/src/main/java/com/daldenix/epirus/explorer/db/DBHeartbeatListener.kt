/*
 * Spring component that logs every MongoDB server monitor heartbeat event (started, succeeded,
 * failed) at debug level, using the event's own string form.
 */
package com.daldenix.epirus.explorer.db

import com.mongodb.event.ServerHeartbeatFailedEvent
import com.mongodb.event.ServerHeartbeatStartedEvent
import com.mongodb.event.ServerHeartbeatSucceededEvent
import com.mongodb.event.ServerMonitorListener
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class DBHeartbeatListener : ServerMonitorListener {

    override fun serverHeartbeatFailed(event: ServerHeartbeatFailedEvent) {
        // The lambda form builds the message only when debug logging is enabled.
        logger.debug { event }
    }

    override fun serverHeartbeatSucceeded(event: ServerHeartbeatSucceededEvent) {
        logger.debug { event }
    }

    override fun serverHearbeatStarted(event: ServerHeartbeatStartedEvent) {
        logger.debug { event }
    }


    companion object : KLogging()
}

/*
 * Logs each MongoDB driver command event at debug level: start, failure and success each produce
 * one message tagged with the driver's request id, so the lines for one command can be matched up.
 * Only the start message carries the command document and database name. The shared logger comes
 * from the KLogging companion.
 */
package com.daldenix.epirus.explorer.db

import com.mongodb.event.CommandFailedEvent
import com.mongodb.event.CommandListener
import com.mongodb.event.CommandStartedEvent
import com.mongodb.event.CommandSucceededEvent
import mu.KLogging

class DBCommandListener : CommandListener {
    override fun commandStarted(event: CommandStartedEvent) {
        // The full command document is printed, so this debug output can be large; the request id
        // appears under the label _id.
        logger.debug("Sent command '%s:%s' with _id %s to database '%s' on connection '%s' to server '%s'"
                .format(event.commandName,
                        event.command,
                        event.requestId,
                        event.databaseName,
                        event.connectionDescription.connectionId,
                        event.connectionDescription.serverAddress))
    }

    override fun commandFailed(event: CommandFailedEvent) {
        logger.debug("Failed execution of command '%s' with _id %s on connection '%s' to server '%s' with exception '%s'"
                .format(event.commandName,
                        event.requestId,
                        event.connectionDescription.connectionId,
                        event.connectionDescription.serverAddress,
                        event.throwable))
    }

    override fun commandSucceeded(event: CommandSucceededEvent) {
        logger.debug("Successfully executed command '%s' with _id %s on connection '%s' to server '%s'"
                .format(event.commandName,
                        event.requestId,
                        event.connectionDescription.connectionId,
                        event.connectionDescription.serverAddress))
    }

    companion object : KLogging()
}

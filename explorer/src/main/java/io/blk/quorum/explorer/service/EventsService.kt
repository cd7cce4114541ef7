/*
 * Builds paged event listings for tokens, contracts and transactions, plus the filter values for
 * an address, from the event repositories. Each finder ANDs an equality match on the lowercased
 * address (stored in "to") or transaction hash with the query's own criteria, fetches one page,
 * and passes it to mapEventsModel. mapEventsModel loads parameters for the whole page in a single
 * repository call and matches them back to events by transaction hash and log index. Token
 * listings then rescale unsigned integer parameters using a decimals value kept in the contract
 * parameters.
 */
package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.entity.EventEntity
import com.daldenix.epirus.explorer.db.entity.EventParamEntity
import com.daldenix.epirus.explorer.db.repository.contractParam.ContractParamRepository
import com.daldenix.epirus.explorer.db.repository.event.EventRepository
import com.daldenix.epirus.explorer.db.repository.eventParam.EventParamRepository

import io.blk.quorum.explorer.api.Link
import io.blk.quorum.explorer.api.queries.TransactionEventsQuery
import io.blk.quorum.explorer.model.EventFiltersModel
import io.blk.quorum.explorer.model.EventsModel
import io.blk.quorum.explorer.model.FilterModel
import io.blk.quorum.explorer.util.toChecksumAddress
import io.blk.quorum.explorer.util.toISO8601String
import io.blk.quorum.explorer.util.toPageModel

import java.math.BigDecimal

import org.springframework.data.domain.Page
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.stereotype.Service

@Service
class EventsService(private var eventParamRepository: EventParamRepository, private var eventRepository: EventRepository, private val contractParamRepository: ContractParamRepository) {
    fun findTokenEvents(addressHash: String, query: TransactionEventsQuery): EventsModel {
        val findQuery = Query(Criteria()
                .andOperator(Criteria.where("to").`is`(addressHash.toLowerCase()), query.asCriteria()))
        val events = eventRepository.findAllBy(findQuery, query.asPageable())
        val mappedEvents = mapEventsModel(events)
        // The key is the lowercased address followed by "-decimals"; if no such entry exists,
        // parameter values are returned unscaled.
        val decimalsParameter = contractParamRepository.findById("${addressHash.toLowerCase()}-decimals")
        if (decimalsParameter.isPresent) {
            val decimals = decimalsParameter.get().value.toString().toInt()
            // Scale unsigned integer parameters by the token's decimals
            mappedEvents.forEach { mappedEvent ->
                mappedEvent.parameters.filter { it.type.contains("uint") && it.value != "" }
                    .forEach { event ->
                        val decimal = BigDecimal(event.value.toString()).movePointLeft(decimals).stripTrailingZeros()
                        // This mutates parameter objects held in mappedEvents, so the scaled
                        // values are what the returned model carries.
                        event.value = decimal
                    }
            }
        }
        return EventsModel(
                paging = events.toPageModel(query),
                data = mappedEvents,
                links = listOf(
                        Link("/tokens/${addressHash.toChecksumAddress()}/events", "self"),
                        Link("/tokens/${addressHash.toChecksumAddress()}/events/filters", "filters")
                )
        )
    }

    fun findContractEvents(addressHash: String, query: TransactionEventsQuery): EventsModel {
        val findQuery = Query(Criteria()
                .andOperator(Criteria.where("to").`is`(addressHash.toLowerCase()), query.asCriteria()))
        val events = eventRepository.findAllBy(findQuery, query.asPageable())
        return EventsModel(
                paging = events.toPageModel(query),
                data = mapEventsModel(events),
                links = listOf(
                        Link("/contracts/${addressHash}/events", "self"),
                        Link("/contracts/${addressHash}/events/filters", "filters")
                )
        )
    }

    fun findTransactionEvents(transactionHash: String, query: TransactionEventsQuery): EventsModel {
        val findQuery = Query(Criteria()
                .andOperator(Criteria.where("transactionHash").`is`(transactionHash.toLowerCase()), query.asCriteria()))
        val events = eventRepository.findAllBy(findQuery, query.asPageable())
        return EventsModel(
                paging = events.toPageModel(query),
                data = mapEventsModel(events),
                links = listOf(
                        Link("/transactions/$transactionHash/events", "self")
                )
        )
    }

    fun findEventsFilters(addressHash: String): EventFiltersModel {
        // Names and topics are concatenated into one values list, so a value present in both
        // appears twice.
        val eventNames = eventRepository.distinctEventNames(addressHash.toLowerCase())
        val eventTopics = eventRepository.distinctTopics(addressHash.toLowerCase())
        return EventFiltersModel(
                FilterModel(operators = listOf("eq", "ne", "like"), values = eventNames + eventTopics)
        )
    }

    private fun allParamsForEvents(events: Page<EventEntity>): List<EventParamEntity> {

        // An empty page returns early, so the parameter repository is never queried with an empty
        // id list.
        if (events.isEmpty) {
            return listOf()
        }

        // Each (transactionHash, logIndex) pair identifies one log entry, and therefore the
        // parameters belonging to it.
        val eventParamIds = events.map { event -> Pair(event.transactionHash, event.logIndex) }.toList()

        return eventParamRepository.findAllByTransactionHashAndLogIndex(eventParamIds)
    }

    private fun mapEventsModel(events: Page<EventEntity>): List<EventsModel.TransactionEventModel> {
        val allParamsForEvents = allParamsForEvents(events)

        // Each event scans the full parameter list for the page, so the cost grows with events
        // times parameters.
        return events.map { event ->
            val parameters = allParamsForEvents.filter { p -> this.belongsToEvent(p, event) }
                    .map { e -> EventsModel.EventParameters(e.name, e.value, e.type) }

            // Events without stored parameters fall back to their raw topics, named by position
            // ("0", "1", ...) and typed "hex".
            val eventParams = parameters.ifEmpty {
                event.topics.mapIndexed { i: Int, t: String -> EventsModel.EventParameters(i.toString(), t, "hex") }
            }
            // The display name falls back to the first topic, then to the raw data, when no
            // decoded event name is stored.
            EventsModel.TransactionEventModel(event.blockNumber, event.transactionHash,
                    event.timestamp.toISO8601String(), event.eventName ?: event.topics.firstOrNull() ?: event.data, eventParams)
        }.toList()
    }

    private fun belongsToEvent(p: EventParamEntity, entity: EventEntity): Boolean {
        // Both fields must match, because one transaction can emit several logs that share a hash
        // but differ in log index.
        return p.transactionHash == entity.transactionHash && p.logIndex == entity.logIndex
    }
}

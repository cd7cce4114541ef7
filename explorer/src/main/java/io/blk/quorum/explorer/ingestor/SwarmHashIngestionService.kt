package io.blk.quorum.explorer.ingestor

import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.repository.transaction.TransactionRepository
import org.springframework.stereotype.Component

@Component
class SwarmHashIngestionService(
    private val ingestionService: IngestionService,
    private val contractRepository: ContractRepository,
    private val transactionsRepository: TransactionRepository
) {

    /**
     * Finds the contracts with this swarm hash and collects the block numbers of transactions
     * involving their addresses. Those blocks are then re-ingested as one batch through
     * IngestionService.
     */
    fun ingestSwarmHash(swarmHash: String) {
        val contracts = contractRepository.findBySwarmHash(swarmHash)
        val addresses = contracts.map { it.contractAddress }
        val blockNumbers = transactionsRepository.findAllBlockNumbersFor(addresses)
        ingestionService.ingest(blockNumbers)
    }
}

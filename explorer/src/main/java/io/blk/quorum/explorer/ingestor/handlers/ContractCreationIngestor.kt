/*
 * Finds the contract deployments in an ingestion batch and saves one contract entity for each. A
 * transaction counts as a deployment when it has no recipient and its receipt names a contract
 * address. Its input decides the token standard and supplies the swarm hash, and one metadata
 * record built from the transaction and block fills both the created and lastExecuted fields. Its
 * @Order value of 3 is the lowest among these handlers.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.newrelic.api.agent.Trace
import com.daldenix.epirus.explorer.db.entity.ContractEntity
import com.daldenix.epirus.explorer.db.entity.ContractTransactionMeta
import com.daldenix.epirus.explorer.db.entity.ContractType
import com.daldenix.epirus.explorer.db.entity.EthereumValue
import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.toEpochMilli
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import io.blk.quorum.explorer.ingestor.TransactionIngestionBatch
import io.blk.quorum.explorer.util.Contract
import io.blk.quorum.explorer.util.isERC1155Contract
import io.blk.quorum.explorer.util.isERC20Contract
import io.blk.quorum.explorer.util.isERC721Contract
import mu.KLogging
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component

@Component
@Order(3)
class ContractCreationIngestor(private val contractRepository: ContractRepository) : IngestionBatchHandler {

    @Trace
    override fun ingest(ingestionBatch: IngestionBatch) {
        logger.info("Ingesting ContractCreation")

        val contracts = ingestionBatch.transactions
                .filter { isContractCreation(it) }
                .map { contractCreation(it) }

        contractRepository.saveAll(contracts)
    }

    /**
     * Both conditions are required, so a receipt with a contract address on a transaction that has
     * a recipient is not treated as a creation.
     */
    private fun isContractCreation(batch: TransactionIngestionBatch): Boolean {
        return batch.transaction.to == null && batch.receipt.contractAddress != null
    }

    private fun contractCreation(batch: TransactionIngestionBatch): ContractEntity {
        val swarmHash = Contract.extractSwarmHash(batch.input)
        // Checks run in order, so input matching several standards takes the first, with ERC20
        // before ERC721 before ERC1155, and anything unmatched is Custom.
        val contractType: ContractType = when {
            isERC20Contract(batch.input) -> ContractType.ERC20
            isERC721Contract(batch.input) -> ContractType.ERC721
            isERC1155Contract(batch.input) -> ContractType.ERC1155
            else -> ContractType.Custom
        }

        // The creation is the only event known so far, so this one value is used as both
        // created and lastExecuted.
        val transactionMeta = ContractTransactionMeta(
                hash = batch.transaction.hash,
                timestamp = batch.block.timestamp.toEpochMilli(),
                blockNumber = batch.block.number.toLong(),
                blockHash = batch.block.hash,
                isPrivate = batch.receipt.isPrivate,
                value = EthereumValue(batch.transaction.value),
                from = batch.transaction.from,
                to = batch.receipt.contractAddress
        )

        // The stored input is the deployed code of the first batch account at the new contract
        // address, since to is null here; first throws if no such account is present, which fails
        // the whole ingest before saveAll.
        return ContractEntity(
                contractAddress = batch.receipt.contractAddress,
                contractCreator = batch.receipt.from,
                input = batch.accounts.first { it.address == batch.transaction.to || it.address == batch.receipt.contractAddress }.code,
                contractType = contractType,
                swarmHash = swarmHash,
                created = transactionMeta,
                lastExecuted = transactionMeta
        )
    }

    companion object : KLogging()
}

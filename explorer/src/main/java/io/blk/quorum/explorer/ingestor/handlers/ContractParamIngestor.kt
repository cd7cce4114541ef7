/*
 * Reads one return value from each simple getter of recognised contracts in a batch and stores the
 * values. For each contract account whose code `ERCContract.forCode` matches, it picks the
 * constant functions with no inputs and exactly one output whose selector appears in the bytecode.
 * It sends each one as an async `eth_call` against the latest block and waits for all of the calls
 * together. A call that fails becomes null and is dropped. What is left is saved in one `saveAll`,
 * and the handler does nothing at all when the configuration marks the free version.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.daldenix.epirus.explorer.db.entity.ContractParamEntity
import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import com.daldenix.epirus.explorer.db.repository.contractParam.ContractParamRepository
import io.blk.quorum.explorer.config.IngestorConfiguration
import io.blk.quorum.explorer.ingestor.AccountIngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import io.blk.quorum.explorer.util.ERCContract
import mu.KLogging
import org.web3j.abi.FunctionReturnDecoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.AbiTypes
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.quorum.Quorum
import org.web3j.utils.Numeric
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component
import java.util.concurrent.CompletableFuture

@Component
@Order(5)
class ContractParamIngestor(
    private val quorum: Quorum,
    private val contractParamRepository: ContractParamRepository,
    private val config: IngestorConfiguration
) : IngestionBatchHandler {

  override fun ingest(ingestionBatch: IngestionBatch) {
    // This return comes before any logging or node calls, so a free version never touches the
    // repository.
    if (config.isFreeVersion) {
      return
    }
    logger.info { "Ingesting contract parameters from ${ingestionBatch.accounts.size} accounts" }
    ingestionBatch.accounts.filter { it.isContract }.flatMap { account ->
      logger.debug { "Ingesting parameters for contract ${account.address}" }
      // A contract whose code matches no `ERCContract` adds no futures, so the batch can end with
      // an empty `saveAll`.
      ERCContract.forCode(account.code)?.let { fetchContractParams(it, account) } ?: emptyList()
    }.let {
      // `join` here does not throw for failed calls, because `handle` in `fetchContractParam`
      // turns every error into a null result.
      CompletableFuture.allOf(*it.toTypedArray()).join()
      it
    }.mapNotNull { it.join() }
        .filterNot { it.value == "0x" }
        .onEach { logger.debug { "Ingesting contract parameter $it" } }
        .let { contractParamRepository.saveAll(it) }
  }

  private fun fetchContractParams(contract: ERCContract,
                                  account: AccountIngestionBatch
  ): List<CompletableFuture<ContractParamEntity?>> {
    return contract.allFunctions()
        .filter { contractParamsToFetch(it) && canCallFunction(it, account.code) }
        .map { fetchContractParam(account.address, it) }
  }

  // The function can only be called if its selector appears in the contract code
  private fun canCallFunction(meta: MetadataAbiEntity, code: String): Boolean {
    // This is a plain substring test of the selector hex against the code hex, not an exact match
    // on a dispatch position.
    return code.contains(meta.abiHash)
  }

  private fun contractParamsToFetch(meta: MetadataAbiEntity): Boolean {
    // Only these getters fit the request built below, since the call data holds the selector alone
    // and decoding reads just the first output.
    return meta.abi.isConstant && meta.abi.inputs.isEmpty() && meta.abi.outputs.size == 1
  }

  private fun fetchContractParam(address: String, meta: MetadataAbiEntity): CompletableFuture<ContractParamEntity?> {
    // The sender and the target are both the contract address, and the data is the selector with a
    // `0x` prefix added only if it is missing.
    val transaction = Transaction.createEthCallTransaction(
        address,
        address,
        Numeric.prependHexPrefix(meta.abiHash)
    )
    @Suppress("UNCHECKED_CAST")
    val typedParameters = meta.abi.outputs.map { TypeReference.create(AbiTypes.getType(it.type) as Class<Type<*>>) }
    return quorum.ethCall(transaction, DefaultBlockParameterName.LATEST)
        .sendAsync()
        .thenApply { response ->
          val type = meta.abi.outputs.first().type
          val name = meta.abi.name
          // If decoding yields an empty list, `first()` throws inside `thenApply`, and `handle`
          // then turns that error into a null result.
          val value = FunctionReturnDecoder.decode(response.value, typedParameters).first().value
          ContractParamEntity(address, type, name, value)
        }
        .handle { params, error ->
          when (error) {
            null -> params
            else -> {
              // An error raised in an earlier stage arrives wrapped, so `cause` holds the
              // underlying message.
              logger.warn { "Could not ingest contract $address parameters: ${error.cause?.message}" }
              null
            }
          }

        }
  }

  companion object : KLogging()
}

/*
 * Bundles block, transaction and account data so that all three lists reach a handler together as
 * one batch.
 */
package io.blk.quorum.explorer.ingestor

import org.web3j.protocol.core.methods.response.EthBlock

data class IngestionBatch(val blocks: List<EthBlock.Block>,
                          val transactions: List<TransactionIngestionBatch>,
                          val accounts: List<AccountIngestionBatch>)

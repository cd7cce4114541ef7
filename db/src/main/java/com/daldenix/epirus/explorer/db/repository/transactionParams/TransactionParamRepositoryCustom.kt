/*
 * Declares the batch lookup of parameter entities by transaction hash that the repository
 * inherits.
 */
package com.daldenix.epirus.explorer.db.repository.transactionParams

import com.daldenix.epirus.explorer.db.entity.TransactionParamEntity

interface TransactionParamRepositoryCustom {
    fun findParams(transactionHashes: List<String>): List<TransactionParamEntity>
}

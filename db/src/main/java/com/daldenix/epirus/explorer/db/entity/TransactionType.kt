/*
 * Lists the public and private kinds a transaction can be classed as.
 */
package com.daldenix.epirus.explorer.db.entity

enum class TransactionType {
    Transfer, ContractCreation, ContractCall, Opaque, PrivateContractCreation, PrivateContractCall
}

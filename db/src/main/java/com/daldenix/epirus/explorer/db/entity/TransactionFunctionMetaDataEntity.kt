/*
 * Holds a function's name, type and state mutability, each indexed in the background by Spring
 * Data MongoDB.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.mongodb.core.index.Indexed

data class TransactionFunctionMetaDataEntity(
        @Indexed(background = true)
        var functionName: String,
        @Indexed(background = true)
        var type: FunctionType,
        @Indexed(background = true)
        var stateMutability: StateMutability
)

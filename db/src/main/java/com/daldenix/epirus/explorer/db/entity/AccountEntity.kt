/*
 * Spring Data mapping of one accounts document, keyed by address, holding the balance and
 * transaction count.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.mapping.Document

@Document(collection = "accounts")
open class AccountEntity(@Id var address: String, var balance: EthereumValue, var transactionCount: Long)

/*
 * Stored document pairing an address, used as id, with a text label.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.mapping.Document

@Document(collection = "accountMapping")
class AccountMappingEntity(@Id var address: String, var label: String)

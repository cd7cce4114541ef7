/*
 * Stores one string setting value under a string id in the settings collection.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.mapping.Document

@Document("settings")
class SettingEntity(
        @Id
        var id: String,
        var value: String
)

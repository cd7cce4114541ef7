/*
 * Extension point for custom ABI metadata queries; it declares no methods.
 */
package com.daldenix.epirus.explorer.db.repository.metadata.events

interface MetadataAbiRepositoryCustom

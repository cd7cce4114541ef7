/*
 * Plain mutable data holder for an address, an email and a contract flag.
 */
package com.daldenix.epirus.explorer.db.entity

data class AccountMeta(var address: String, var email: String, var isContract: Boolean)

/*
 * The token standards a contract is classified as, with Custom for any other contract.
 */
package com.daldenix.epirus.explorer.db.entity

enum class ContractType {
    Custom,
    ERC20,
    ERC721,
    ERC1155
}

/*
 * Each helper passes the contract binary, which may be null, to the matching token-standard
 * object's isCompliant check and returns its answer.
 */
package io.blk.quorum.explorer.util

fun isERC20Contract(contractBinary: String?): Boolean {
    return ERC20Contract.isCompliant(contractBinary)
}

fun isERC721Contract(contractBinary: String?): Boolean {
    return ERC721Contract.isCompliant(contractBinary)
}

fun isERC1155Contract(contractBinary: String?): Boolean {
    return ERC1155Contract.isCompliant(contractBinary)
}

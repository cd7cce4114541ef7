/*
 * Builds a readable label for a contract from two read-only eth_call requests against the latest
 * block, to name() and symbol(), each decoded as an ABI string. getContractLabel starts the symbol
 * call only after the name call completes. Failures become fallback values instead of propagating.
 */
package io.blk.quorum.explorer.service

import org.springframework.stereotype.Service
import org.web3j.abi.FunctionReturnDecoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.AbiTypes
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.quorum.Quorum
import org.web3j.utils.Numeric
import java.util.concurrent.CompletableFuture

@Service
class ContractNameService(private var quorum: Quorum) {

    fun getContractLabel(address: String): CompletableFuture<String?> {
        // If the name call failed, name is null here, so the label is the symbol alone, or null
        // when that is blank or fails.
        return getContractName(address).thenCompose { name -> getSymbolWithName(address, name) }
    }

    fun getSymbolWithName(address: String, name: String?): CompletableFuture<String?> {
        // selector of symbol()
        val transaction = Transaction.createEthCallTransaction(address, address, Numeric.prependHexPrefix("95d89b41"))
        // Any error from the call or decoding makes the label fall back to the name, which may be
        // null.
        return quorum.ethCall(transaction, DefaultBlockParameterName.LATEST).sendAsync().thenApply {
            val symbol = decodeString(it.value)
            // A blank symbol counts as no symbol; with no name the symbol alone is the label.
            if (symbol.isNotBlank()) name?.let { "$it ($symbol)" } ?: symbol else name
        }.exceptionally { name }
    }

    fun getContractName(address: String): CompletableFuture<String?> {
        // selector of name()
        val transaction = Transaction.createEthCallTransaction(address, address, Numeric.prependHexPrefix("06fdde03"))
        return quorum.ethCall(transaction, DefaultBlockParameterName.LATEST).sendAsync().thenApply {
            decodeString(it.value)
        }.exceptionally {
            null
        }
    }

    private fun decodeString(value: String): String {
        val stringType = AbiTypes.getType("string") as Class<Type<*>>
        val outputParams: List<TypeReference<Type<*>>> = listOf(TypeReference.create(stringType))
        // One decoded value "Foo" gives "Foo"; no decoded values give an empty string.
        return FunctionReturnDecoder.decode(value, outputParams).joinToString()
    }
}

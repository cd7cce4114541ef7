/*
 * Builds token views from stored contracts and their named parameters, either for one contract
 * address or as a filtered page. Both paths fetch contracts first, then fetch the parameters for
 * those addresses, then turn each contract and its matching parameters into a TokenModel. The page
 * path excludes Custom contracts unless the caller's filter mentions the contract type. The total
 * supply is scaled down by the token's decimals.
 */
package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.entity.ContractEntity
import com.daldenix.epirus.explorer.db.entity.ContractParamEntity
import com.daldenix.epirus.explorer.db.entity.ContractType
import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.repository.contractParam.ContractParamRepository

import io.blk.quorum.explorer.api.queries.FindTokensQuery
import io.blk.quorum.explorer.model.ListTokenModel
import io.blk.quorum.explorer.model.TokenModel
import io.blk.quorum.explorer.util.toISO8601String
import io.blk.quorum.explorer.util.toPageModel

import java.util.stream.Collectors

import org.springframework.data.mongodb.core.query.Query
import org.springframework.stereotype.Service

@Service
class TokenService(
    private val contractRepository: ContractRepository,
    private val contractParamRepository: ContractParamRepository
) {

    /**
     * The address is lowercased for both the contract and parameter lookups, so mixed-case input
     * still matches. A missing contract gives an empty Optional.
     */
    fun get(hash: String) = contractRepository.findById(hash.toLowerCase()).map {
        val contractParams = contractParamRepository.findParams(listOf(hash.toLowerCase()))
        toTokenModel(it, contractParams)
    }

    fun findTokens(query: FindTokensQuery): ListTokenModel {
        // Custom contracts are hidden unless the filter itself constrains the contract type
        val criteria = when {
            // This is a plain substring test on the raw filter text. Any filter containing
            // "contractType" turns off the Custom exclusion, and a null filter keeps it.
            query.filter?.contains("contractType") == true ->
                query.asCriteria()
            else -> {
                query.asCriteria()
                    .and("contractType").ne(ContractType.Custom)
            }
        }
        val contracts = contractRepository
            .findAllBy(Query(criteria), query.asPageable())
        // One query fetches the parameters for every address on the page, with duplicate addresses
        // removed. Each contract then scans this whole list for its own entries.
        val contractParams = contractParamRepository
            .findParams(contracts.map { it.contractAddress }.distinct())
        val tokenModels = contracts
            .map { contract ->
                toTokenModel(contract, contractParams.filter { it.address == contract.contractAddress })
            }
            .get().collect(Collectors.toList())
        // Paging details come from the same page the models were built from, so they agree with
        // the returned list.
        val pageModel = contracts.toPageModel(query)
        return ListTokenModel(pageModel, tokenModels)
    }

    private fun toTokenModel(
        contract: ContractEntity,
        contractParams: List<ContractParamEntity>
    ): TokenModel {
        // A missing decimals parameter gives null. A value whose text is not an integer makes
        // `toInt` throw NumberFormatException.
        val decimals = contractParams.firstOrNull { it.name == "decimals" }?.value?.toString()?.toInt()
        return TokenModel(
            address = contract.contractAddress,
            name = contractParams.firstOrNull { it.name == "name" }?.value?.toString(),
            symbol = contractParams.firstOrNull { it.name == "symbol" }?.value?.toString(),
            decimals = decimals,
            totalSupply = contractParams.toBigDecimal(decimals),
            contractType = contract.contractType.toString(),
            transactionCount = contract.transactionCount,
            lastExecutedTimestampISO = contract.lastExecuted.timestamp.toISO8601String()
        )
    }

    /**
     * For example, a totalSupply of 1000000000000000000000 with decimals 18 gives
     * 1000.000000000000000000. Stripping trailing zeros then leaves 1E+3. Null decimals means no
     * shift, and a missing totalSupply gives null.
     */
    private fun List<ContractParamEntity>.toBigDecimal(decimals: Int?) =
        this.firstOrNull { it.name == "totalSupply" }?.value?.toString()?.toBigDecimal()
            ?.let { it.movePointLeft(decimals ?: 0).stripTrailingZeros() }

}

/*
 * Turns stored account mappings into address and label models for paged listing and single lookup,
 * and writes models back for save and delete. Lookup and delete IDs and the saved address are all
 * lower-cased first, so mixed-case input is handled in its lower-case form.
 */
package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.entity.AccountMappingEntity
import com.daldenix.epirus.explorer.db.repository.accountmapping.AccountMappingRepository
import io.blk.quorum.explorer.model.AccountMappingModel
import io.blk.quorum.explorer.model.LatestAccountMappingModel
import mu.KLogging
import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Sort
import org.springframework.stereotype.Service
import java.util.Optional

@Service
class AccountMappingService(
        private val accountMappingRepository: AccountMappingRepository
) {
    companion object: KLogging()

    fun findAccountMappings(page: Int, number: Int): LatestAccountMappingModel {
        /**
         * Page numbers start at zero and results are ordered newest first by _id. For example,
         * page 1 with number 20 gives rows 21 to 40. A negative page or a number below one makes
         * PageRequest.of throw.
         */
        val pageRequest = PageRequest.of(page, number, Sort.Direction.DESC, "_id")
        val accounts = accountMappingRepository.findAll(pageRequest).map {
            AccountMappingModel(it.address, it.label)
        }.toList()
        return LatestAccountMappingModel(accounts)
    }

    fun findAccount(id: String): Optional<AccountMappingModel> {
        // Returns an empty Optional when no mapping has that lower-cased ID.
        return accountMappingRepository.findById(id.toLowerCase()).map {
            AccountMappingModel(it.address, it.label)
        }
    }

    fun updateAccount(account: AccountMappingModel) {
        accountMappingRepository.save(AccountMappingEntity(account.address.toLowerCase(), account.label))
    }

    fun deleteAccount(id: String) {
        accountMappingRepository.deleteById(id.toLowerCase())
    }
}

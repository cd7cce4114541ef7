/*
 * Fetches one stored account by address and turns it into an AccountModel, so callers get an empty
 * Optional when no account is stored under the lowercased address.
 */
package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.repository.account.AccountRepository
import io.blk.quorum.explorer.model.AccountModel
import io.blk.quorum.explorer.util.toChecksumAddress
import org.springframework.stereotype.Service
import java.math.BigDecimal
import java.util.Optional

@Service
class AccountService(
        private val accountRepository: AccountRepository
) {
    fun get(address: String): Optional<AccountModel> {
        // Lookup uses the lowercased address, while the returned address goes through
        // toChecksumAddress.
        return accountRepository.findById(address.toLowerCase()).map {

            // The ether balance reaches BigDecimal through its string form, while balance keeps
            // the raw value unconverted.
            AccountModel(
                    address = it.address.toChecksumAddress(),
                    balance = it.balance.raw,
                    ethBalance = BigDecimal(it.balance.ether.toString()),
                    transactions = it.transactionCount
            )
        }
    }
}

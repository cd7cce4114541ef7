/*
 * Serves GET requests for one account under /accounts. The path address is validated first, then
 * AccountService is asked for its stored model. An address with no stored record still gets a
 * normal response, wrapping a new AccountModel built from the address alone.
 */
package io.blk.quorum.explorer.api.account

import io.blk.quorum.explorer.api.Response
import io.blk.quorum.explorer.model.AccountModel
import io.blk.quorum.explorer.service.AccountService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.blk.quorum.explorer.validation.IsChecksumAddress
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RestController

@RestController
@Validated
@RequestMapping(value = ["/accounts"], method = [RequestMethod.GET])
@CrossOrigin(maxAge = 3600)
class AccountController(private val accountService: AccountService) {

    @ApiOperation(value = "Retrieve an account by its address hash.")
    @RequestMapping(path = ["{addressHash}"])
    fun getAccount(@Hash(HashType.ADDRESS)
    @IsChecksumAddress
    @PathVariable("addressHash")
    @ApiParam(value = "The address hash identifying the account.") addressHash: String): Response<AccountModel> =
            Response(
                    addressHash,
                    Response.getType(AccountModel::class.java),
                    accountService.get(addressHash)
                            .orElseGet({ AccountModel(addressHash) })
            )

}

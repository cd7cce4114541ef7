/*
 * Exposes REST endpoints under /mappings for listing, reading, creating, editing and deleting
 * account mappings, and each one delegates to AccountMappingService. The read endpoints wrap
 * service results in a Response envelope, and a missing single mapping becomes an ApiException
 * carrying NOT_FOUND. Creating and editing both call updateAccount with a freshly built
 * AccountMappingModel, so the two differ only in where the address comes from.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.api.commands.CreateAccountMapping
import io.blk.quorum.explorer.api.commands.EditAccountMapping
import io.blk.quorum.explorer.model.AccountMappingModel
import io.blk.quorum.explorer.model.LatestAccountMappingModel
import io.blk.quorum.explorer.service.AccountMappingService
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import javax.validation.constraints.Max
import javax.validation.constraints.Min
import org.springframework.http.HttpStatus
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@Validated
@CrossOrigin(maxAge = 3600L)
@RestController
@RequestMapping("/mappings")
class AccountMappingController(val accountMappingService: AccountMappingService) {
    /**
     * For paging, page defaults to 0 and must be at least 0, and count defaults to 25 and must lie
     * between 1 and 100. So count=0 or count=101 is rejected before the service runs.
     */
    @GetMapping
    @ApiOperation("Retrieve Accounts")
    fun findAccounts(
        @RequestParam(value = "page", defaultValue = "0")
        @ApiParam("Result page number.")
        @Min(0)
        page: Int,
        @RequestParam(value = "count", defaultValue = "25", required = false)
        @ApiParam("Result count per page")
        @Min(1)
        @Max(100)
        count: Int): Response<LatestAccountMappingModel> =
            Response(type = "account mappings",
                    result = accountMappingService.findAccountMappings(page, count))

    /**
     * findAccount yields an Optional, and when a mapping is found the path id is echoed back as
     * the envelope id alongside the model.
     */
    @GetMapping("{id}")
    fun getAccount(@PathVariable("id") id: String): Response<AccountMappingModel> =
            accountMappingService
                    .findAccount(id = id)
                    .map { Response(type = Response.getType(AccountMappingModel::class.java), id = id, result = it) }
                    .orElseThrow { ApiException("This ${Response.getType(AccountMappingModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND) }

    /**
     * The body's address and label are passed to updateAccount, the same service call used by the
     * edit endpoint below.
     */
    @PostMapping
    @ApiOperation("Add account with corresponding address and label")
    fun addAccount(@RequestBody account: CreateAccountMapping) =
            accountMappingService.updateAccount(AccountMappingModel(account.address, account.label))

    /**
     * The path id becomes the mapping's address and only the label is read from the body, so an
     * edit cannot move a label to another address.
     */
    @ApiOperation("Edit account with corresponding address and label")
    @PutMapping("{id}")
    fun editAccount(@ApiParam("Label to be mapped")
                    @PathVariable("id") id: String,
                    @RequestBody account: EditAccountMapping) =
            accountMappingService.updateAccount(AccountMappingModel(id, account.label))

    /**
     * The path id goes straight to deleteAccount, with no lookup or existence check in this
     * method.
     */
    @ApiOperation("Delete account with corresponding address")
    @DeleteMapping("{id}")
    fun deleteAccount(@ApiParam("Account address to be mapped")
                      @PathVariable("id") id: String) =
            accountMappingService.deleteAccount(id)
}

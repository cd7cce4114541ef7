/*
 * Gives paged and sorted Spring Data access to account entities, keyed by a String id.
 */
package com.daldenix.epirus.explorer.db.repository.account

import com.daldenix.epirus.explorer.db.entity.AccountEntity
import org.springframework.data.repository.PagingAndSortingRepository

interface AccountRepository : PagingAndSortingRepository<AccountEntity, String>

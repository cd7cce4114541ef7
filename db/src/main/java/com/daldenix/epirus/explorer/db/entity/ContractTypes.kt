/*
 * Maps a contract address, used as the key, to its type, which defaults to Custom.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id

class ContractTypes(@Id var contractAddress: String, var contractType: ContractType = ContractType.Custom)

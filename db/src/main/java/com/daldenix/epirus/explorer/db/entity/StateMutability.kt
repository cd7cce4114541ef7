package com.daldenix.epirus.explorer.db.entity

/**
 * State mutability choices.
 */
enum class StateMutability {
    /**
     * Only Payable marks a function that can receive ether with the call.
     */
    Pure, View, NonPayable, Payable
}

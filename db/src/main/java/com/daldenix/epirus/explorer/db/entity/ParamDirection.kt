package com.daldenix.epirus.explorer.db.entity

/**
 * Parameter direction choices.
 */
enum class ParamDirection {
    /**
     * In marks an input parameter and Out an output; direction holds one of them.
     */
    In, Out
}

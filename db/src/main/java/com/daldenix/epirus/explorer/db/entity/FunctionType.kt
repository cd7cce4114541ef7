/*
 * Three function kinds: ordinary function, constructor and fallback.
 */
package com.daldenix.epirus.explorer.db.entity

/**
 * Function kinds.
 */
enum class FunctionType {
    Function, Constructor, Fallback
}

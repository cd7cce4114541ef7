/*
 * Holds one function parameter: its index, type, name, untyped value and direction.
 */
package com.daldenix.epirus.explorer.db.entity

data class FunctionParameterEntity(
        var index: Int,
        var type: String,
        var value: Any,
        var name: String,
        var direction: ParamDirection)

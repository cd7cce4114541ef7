/*
 * Defines the Hash constraint, whose HashType value is handed to HashValidator to test annotated
 * text, with groups and payload left empty by default.
 */
package io.blk.quorum.explorer.validation

import io.blk.quorum.explorer.util.HashType

import javax.validation.Constraint
import javax.validation.ReportAsSingleViolation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlin.reflect.KClass

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.ANNOTATION_CLASS,
        AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.VALUE_PARAMETER)
/**
 * Runtime retention keeps the annotation readable by reflection. ReportAsSingleViolation reports
 * any failure as one violation under the message key.
 */
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@Constraint(validatedBy = arrayOf(HashValidator::class))
@ReportAsSingleViolation
annotation class Hash(
        val value: HashType,
        val message: String = "{io.blk.quorum.explorer.validation.Hash}",
        val groups: Array<KClass<out Any>> = arrayOf(),
        val payload: Array<KClass<out Any>> = arrayOf()
)

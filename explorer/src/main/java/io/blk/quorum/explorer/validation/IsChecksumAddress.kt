/*
 * Defines the IsChecksumAddress constraint, enforced by ChecksumAddressValidator, and unlike Hash
 * it takes no value, so the bare annotation is enough. Runtime retention lets validation find it
 * by reflection, and ReportAsSingleViolation reports any failure as one violation under the
 * message key.
 */
package io.blk.quorum.explorer.validation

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
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@Constraint(validatedBy = arrayOf(ChecksumAddressValidator::class))
@ReportAsSingleViolation
annotation class IsChecksumAddress(
        val message: String = "{io.blk.quorum.explorer.validation.IsChecksumAddress}",
        val groups: Array<KClass<out Any>> = arrayOf(),
        val payload: Array<KClass<out Any>> = arrayOf()
)

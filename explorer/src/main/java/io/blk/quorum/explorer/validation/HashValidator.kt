/*
 * Validates text marked with Hash: initialize stores the annotation, and each isValid call then
 * uses its HashType for the length message parameter and the match.
 */
package io.blk.quorum.explorer.validation

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

import org.hibernate.validator.constraintvalidation.HibernateConstraintValidatorContext

class HashValidator : ConstraintValidator<Hash, CharSequence> {
    /**
     * Set by initialize, which must run before isValid, or reading this lateinit property throws.
     */
    private lateinit var hash: Hash

    override fun initialize(constraintAnnotation: Hash) {
        hash = constraintAnnotation
    }

    override fun isValid(value: CharSequence?, context: ConstraintValidatorContext): Boolean {
        // Only Hibernate's context accepts message parameters, so length is added only there.
        if (context is HibernateConstraintValidatorContext) {
            val hibernateContext = context.unwrap(HibernateConstraintValidatorContext::class.java)
            hibernateContext.addMessageParameter("length", hash.value.length)
        }
        // Null passes, and otherwise the HashType's matches decides.
        return value?.let { hash.value.matches(it) } ?: true
    }

}

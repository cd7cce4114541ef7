/*
 * Bean Validation check for IsChecksumAddress: text passes when it is null, when every character
 * is a digit or lowercase letter, or when it already equals its own toChecksumAddress form.
 */
package io.blk.quorum.explorer.validation

import io.blk.quorum.explorer.util.toChecksumAddress

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class ChecksumAddressValidator : ConstraintValidator<IsChecksumAddress, CharSequence> {

    override fun isValid(value: CharSequence?, context: ConstraintValidatorContext): Boolean {
        if (value == null) {
            return true
        } else {
            // Empty text passes here, because all() over no characters is true.
            val isLowerCase = value.all { it.isDigit() || it.isLowerCase() }
            val isChecksummed = value.toString() == value.toString().toChecksumAddress()
            return isLowerCase || isChecksummed
        }
    }
}

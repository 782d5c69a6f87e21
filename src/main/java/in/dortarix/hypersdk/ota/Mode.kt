/*
 * Closed set of modes: three singleton objects and one data class holding a string.
 */
package `in`.dortarix.hypersdk.ota

sealed interface Mode {
    object Release: Mode
    object Beta: Mode
    object CUG: Mode
    /**
     * Two DevQa values are equal when their strings are equal.
     */
    data class DevQa(val ticket: String): Mode
}

// Stands in for androidx.credentials' exceptions (an AAR): a failed create or get, with its type.
package androidx.credentials.exceptions

open class CreateCredentialException(val type: String, errorMessage: CharSequence? = null) : Exception(errorMessage?.toString())

open class GetCredentialException(val type: String, errorMessage: CharSequence? = null) : Exception(errorMessage?.toString())

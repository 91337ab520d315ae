/*
 * Carries a VastError, and the exception's message is that error's enum name.
 */
package ad.error

enum class VastError {
    NoCompanionCreativesError,
    NoMediaFileError,
    NoCreativesError,
}

class VastException(val error: VastError) : Exception(error.name)

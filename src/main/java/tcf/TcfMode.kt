package tcf

/**
 * How TCF consent applies; [value] is the reported code.
 */
enum class TcfMode(private val value: Int) {
    Disabled(0),
    Enabled(1);

    fun value(): Int = value
}

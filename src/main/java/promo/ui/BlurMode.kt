package promo.ui

/**
 * How an overlay scene covers the scene behind it: not at all, see-through, or over a blur.
 */
enum class BlurMode { None, Transparent, Blurred }

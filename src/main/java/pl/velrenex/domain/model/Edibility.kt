/*
 * Pairs each edibility class with its Polish label text.
 */
package pl.velrenex.domain.model

/** Jadalność gatunku. */
enum class Edibility(val label: String) {
    EDIBLE("jadalny"),
    CONDITIONAL("warunkowo jadalny"),
    INEDIBLE("niejadalny"),
    POISONOUS("trujący"),
    UNKNOWN("nieokreślona")
}

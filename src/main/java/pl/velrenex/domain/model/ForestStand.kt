package pl.velrenex.domain.model

/**
 * Taksacja wydzielenia leśnego.
 * age vs rotationAge -> faza dojrzałości.
 */
data class ForestStand(
    val id: Long,
    val rdlp: String,
    val compartmentNo: Long?,
    val address: String?,
    val habitatCode: String?,      // np. "BMŚW", "LMKW" — siedlisko
    val habitatLabel: String?,
    val dominantTree: String?,     // "SO"=sosna, "DB"=dąb, ...
    val dominantTreeLabel: String?,
    val age: Int?,                 // wiek drzewostanu [lata]
    val rotationAge: Int?,         // wiek rębności [lata]
    val maturityRatio: Double?,    // age/rotationAge
    val areaHa: Double?,
    val protectionCategory: String?,
    val dataYear: Int?,
    val sourceDataset: String?,
) {
    /** Blisko/po rębności (maturityRatio w 0.5..1.15). */
    val nearRotation: Boolean get() = maturityRatio?.let { it in 0.5..1.15 } == true
}

/*
 * Coordinates plus the key that names a region for alert checks.
 */
package pl.velrenex.alerts

data class StoredRegion(val latitude: Double, val longitude: Double, val key: String)

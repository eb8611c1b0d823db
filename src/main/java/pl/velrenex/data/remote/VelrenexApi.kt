/*
 * Declares the suspend calls the app makes to the backend, each mapped by Retrofit onto a path
 * under api/v1. Calls whose result is wrapped in Response hand back the status code and error body
 * for the caller to inspect. The others return the decoded body directly, so a non-2xx status is
 * raised as an exception instead. Bounding boxes and species lists travel as single preformatted
 * strings that callers must build.
 */
package pl.velrenex.data.remote

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit interface for the backend API. */
interface VelrenexApi {
    @POST("api/v1/auth/register")
    suspend fun register(@Body credentials: CredentialsDto): Response<AuthResponse>

    @POST("api/v1/auth/login")
    suspend fun login(@Body credentials: CredentialsDto): Response<AuthResponse>

    @GET("api/v1/health")
    suspend fun health(): HealthDto

    @GET("api/v1/species")
    suspend fun species(): SpeciesListResponse

    @GET("api/v1/forest/at")
    suspend fun compartmentAt(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double,
        @Query("species_id") speciesId: String? = null,
    ): Response<CompartmentDetailsResponse>

    @GET("api/v1/chance")
    suspend fun chance(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double,
        @Query("species_id") speciesId: String,
        @Query("days") days: Int = 21,
    ): Response<CompartmentDetailsResponse>

    @GET("api/v1/forest/search")
    suspend fun search(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double,
        @Query("q") query: String,
        @Query("limit") limit: Int = 8,
        @Query("max_km") maxKm: Double = 60.0,
    ): Response<SearchResponse>

    /**
     * Only null query values are dropped, so the 0.0 defaults are still sent as lat=0.0 and
     * lon=0.0 when callers omit a position.
     */
    @GET("api/v1/forest/{id}")
    suspend fun compartmentById(
        @Path("id") id: Long,
        @Query("species_id") speciesId: String? = null,
        @Query("lat") latitude: Double = 0.0,
        @Query("lon") longitude: Double = 0.0,
    ): Response<CompartmentDetailsResponse>

    @GET("api/v1/forest/{id}/rank")
    suspend fun standRank(
        @Path("id") id: Long,
        @Query("species_ids") speciesIds: String? = null,
        @Query("days") days: Int = 21,
    ): Response<StandRankResponse>

    @GET("api/v1/weather/window")
    suspend fun weatherWindow(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double,
        @Query("days") days: Int = 21,
    ): WeatherWindowDto

    @GET("api/v1/chance/heatmap")
    suspend fun heatmap(
        @Query("bbox") bbox: String,
        @Query("species_ids") speciesIds: String,
        @Query("target") targetSpeciesId: String? = null,
        @Query("days") days: Int = 21,
    ): HeatmapResponse

    @GET("api/v1/alerts")
    suspend fun alerts(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double,
        @Query("species_ids") speciesIds: String? = null,
        @Query("limit") limit: Int = 8,
    ): AlertsResponse

    /**
     * Leaving bbox and mine null omits both, so a bare call sends only limit=200.
     */
    @GET("api/v1/points")
    suspend fun points(
        @Query("bbox") bbox: String? = null,
        @Query("mine") mine: Boolean? = null,
        @Query("limit") limit: Int = 200,
    ): PointsResponse

    @POST("api/v1/points")
    suspend fun createPoint(@Body point: PointDto): PointDto

    /**
     * Because both fields have defaults, a reply missing them can still decode, yielding
     * deleted=false and an empty id.
     */
    @DELETE("api/v1/points/{id}")
    suspend fun deletePoint(@Path("id") id: String): DeleteResponse

    @GET("api/v1/forest/compartments")
    suspend fun compartments(
        @Query("bbox") bbox: String,
        @Query("limit") limit: Int = 300,
    ): CompartmentsResponse

    /**
     * The file name goes as its own multipart part, separate from the photo part, and callers must
     * build both.
     */
    @Multipart
    @POST("api/v1/photos")
    suspend fun uploadPhoto(
        @Part photo: MultipartBody.Part,
        @Part fileName: MultipartBody.Part,
    ): PhotoDto

    @GET("api/v1/app/version")
    suspend fun appVersion(): AppVersionDto
}

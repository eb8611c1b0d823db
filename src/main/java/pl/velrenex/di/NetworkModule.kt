/*
 * Builds the HTTP stack as a chain of singletons: a shared Json config, an OkHttpClient with
 * interceptors, and a Retrofit at BuildConfig.API_BASE_URL. The Retrofit instance then creates the
 * VelrenexApi proxy. All API calls therefore share one connection pool and one serializer.
 */
package pl.velrenex.di

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import pl.velrenex.BuildConfig
import pl.velrenex.data.remote.AuthInterceptor
import pl.velrenex.data.remote.VelrenexApi
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides @Singleton
    fun provideJson(): Json = Json {
        // Lets responses carry fields the models lack without failing decoding.
        ignoreUnknownKeys = true
        // Replaces a null or unknown enum value for a non-null property that has a default with
        // that default.
        coerceInputValues = true
    }

    /**
     * Interceptors run in the order added: auth, then LangInterceptor, then logging, so logged
     * requests include what the first two change; connect times out after 15 s, each read after 30
     * s.
     */
    @Provides @Singleton
    fun provideOkHttpClient(authInterceptor: AuthInterceptor): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .addInterceptor(LangInterceptor())
        .addInterceptor(HttpLoggingInterceptor().apply {
            // Logowanie tylko w buildzie debug.
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE
        })
        .build()

    /**
     * Retrofit rejects a base URL with a path that does not end in "/"; the converter reuses the
     * injected Json.
     */
    @Provides @Singleton
    fun provideRetrofit(client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    @Provides @Singleton
    fun provideApi(retrofit: Retrofit): VelrenexApi = retrofit.create(VelrenexApi::class.java)
}

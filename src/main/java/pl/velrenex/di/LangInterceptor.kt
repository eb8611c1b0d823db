package pl.velrenex.di

import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds ?lang=xx query parameter to every API request using the device locale.
 */
class LangInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The locale is read on each request, so a change of device locale applies to the next
        // call.
        val lang = Locale.getDefault().language
        val request = chain.request().newBuilder()
            .url(chain.request().url.newBuilder().addQueryParameter("lang", lang).build())
            .build()
        return chain.proceed(request)
    }
}

package com.fennerio.player.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit clients sharing one lazily built OkHttpClient and one lenient `Gson`.
 */
object ApiClient {

    /**
     * Setting: the Java system property fennerio.stub.url (e.g. http://127.0.0.1:8080) sends the
     * requests for these fixed hosts to that stand-in (stubs/StubServer.java), keeping path and
     * query. Unset, the code's addresses stand.
     */
    private const val STUB_URL_PROPERTY = "fennerio.stub.url"
    private val stubbedHosts = setOf("activation.example", "panel.example", "api-gateway.example")

    /**
     * Lenient parsing accepts JSON that strict Gson rejects, such as unquoted names or
     * single-quoted strings.
     */
    private val sharedGson: Gson by lazy {
        GsonBuilder()
            .setLenient()
            .create()
    }

    /** Shared client — built once, reused for every Retrofit instance. */
    private val sharedOkHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(object : Dns {
                // Resolves every host through the system resolver, unchanged.
                override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
            })
            .addInterceptor { chain ->
                val stub = System.getProperty(STUB_URL_PROPERTY)?.toHttpUrlOrNull()
                val url = chain.request().url
                if (stub == null || url.host !in stubbedHosts) return@addInterceptor chain.proceed(chain.request())
                chain.proceed(chain.request().newBuilder().url(url.newBuilder().scheme(stub.scheme).host(stub.host).port(stub.port).build()).build())
            }
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .build()
    }

    fun activationApi(baseUrl: String): ActivationApi {
        val finalUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        val retrofit = Retrofit.Builder()
            .baseUrl(finalUrl)
            .client(sharedOkHttp)
            .addConverterFactory(GsonConverterFactory.create(sharedGson))
            .build()
        return retrofit.create(ActivationApi::class.java)
    }

    fun xtreamApi(serverUrl: String): XtreamApi {
        // Same trailing-slash rule as activationApi.
        val finalUrl = if (serverUrl.endsWith("/")) serverUrl else "$serverUrl/"
        val retrofit = Retrofit.Builder()
            .baseUrl(finalUrl)
            .client(sharedOkHttp)
            .addConverterFactory(GsonConverterFactory.create(sharedGson))
            .build()
        return retrofit.create(XtreamApi::class.java)
    }

    /**
     * Admin-panel proxy client, sharing the same OkHttp client as the rest.
     */
    fun fennerioProxyApi(): FennerioProxyApi {
        // Each call builds a new Retrofit, but the shared client keeps one connection pool and
        // dispatcher.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api-gateway.example/")
            .client(sharedOkHttp)
            .addConverterFactory(GsonConverterFactory.create(sharedGson))
            .build()
        return retrofit.create(FennerioProxyApi::class.java)
    }

    /**
     * Live middleware client on the admin panel host.
     */
    fun liveMiddlewareApi(): LiveMiddlewareApi {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api-gateway.example/")
            .client(sharedOkHttp)
            .addConverterFactory(GsonConverterFactory.create(sharedGson))
            .build()
        return retrofit.create(LiveMiddlewareApi::class.java)
    }

    /** Update gateway — reuses the same OkHttp client as the rest. */
    fun updateApi(): UpdateApi {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api-gateway.example/")
            .client(sharedOkHttp)
            .addConverterFactory(GsonConverterFactory.create(sharedGson))
            .build()
        return retrofit.create(UpdateApi::class.java)
    }
}

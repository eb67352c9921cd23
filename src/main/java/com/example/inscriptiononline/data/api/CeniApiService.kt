/*
 * Declares the HTTP endpoints of the voter registry service as a Retrofit interface, and builds a
 * working instance of it in create(). The two lookups send name and ID-card number as query
 * parameters and decode the JSON reply into CeniResponse. Registration posts a JSON body, and the
 * photo upload sends a multipart form. Every call is a suspend function, so it must run inside a
 * coroutine.
 */
package com.example.inscriptiononline.data.api

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface CeniApiService {
    /**
     * Returning Response<Unit> lets the caller read the HTTP status without parsing a body.
     * Non-2xx codes come back as a value rather than throwing, unlike the other methods.
     */
    @GET("ping")
    suspend fun checkConnection(): Response<Unit>

    /**
     * Retrofit drops a query parameter whose value is null, so the server receives only the
     * criteria that were given.
     */
    @GET("cons_elect")
    suspend fun getVoterInfo(
        @Query("NOMELECT") nom: String?,
        @Query("PRENOMELECT") prenom: String?,
        @Query("CINELECT") cin: String?
    ): CeniResponse

    @GET("cons_electemp")
    suspend fun getVoterTempInfo(
        @Query("NOMELECT") nom: String?,
        @Query("PRENOMELECT") prenom: String?,
        @Query("CINELECT") cin: String?
    ): CeniResponse

    @POST("ins_electemp")
    suspend fun registerVoter(@Body request: PreInscriptionRequest): PreInscriptionResponse

    /**
     * Each text field travels as its own named part. The two image parts take their part name and
     * filename from how each MultipartBody.Part was built.
     */
    @Multipart
    @POST("upl_cni")
    suspend fun uploadPhotos(
        @Part("CINELECT") cin: RequestBody,
        @Part("NOMELECT") nom: RequestBody,
        @Part("PRENOMELECT") prenom: RequestBody,
        @Part recto: MultipartBody.Part,
        @Part verso: MultipartBody.Part
    ): PreInscriptionResponse

    companion object {
        /**
         * The trailing slash is needed for relative paths such as "ping" to resolve under this
         * base. The system property ceni.base.url, when set, replaces it.
         */
        private const val BASE_URL = "https://liste.ceni-madagascar.mg/"

        fun create(): CeniApiService {
            // Requests carry the voter's personal data and ID-card photos, so none of it is logged.
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }

            // Each 90-second limit applies to its own phase, not to the whole call, so a slow
            // upload can take longer overall.
            val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build()

            return Retrofit.Builder()
                .baseUrl(System.getProperty("ceni.base.url") ?: BASE_URL)
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(CeniApiService::class.java)
        }
    }
}

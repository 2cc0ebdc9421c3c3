/*
 * Builds Retrofit clients that talk to BuildConfig.API_HOST under "/api/", using Gson for bodies
 * and a coroutine call adapter whose calls are awaited. Every builder makes a fresh OkHttpClient:
 * first an optional interceptor that copies or extends each request, then an HTTP logging
 * interceptor that logs full bodies only in debug builds. Two clients are shared through lazy
 * properties, while getClientWithHeaders and both profile uploads build a new client on every
 * call. Each upload creates an APIService, sends the request on an IO coroutine and reports the
 * outcome through a RetrofitCallbackListener on that background thread.
 */
package com.quavidor.shakti.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.orhanobut.logger.Logger
import com.quavidor.shakti.BuildConfig
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Class is responsible to create network client instances.
 */
class APIClient {

    /**
     * The companion holds no mutable state apart from the two lazily built Retrofit instances at
     * its end.
     */
    companion object {
        /**
         * Used only as the connect timeout, in seconds. Read and write timeouts are never set, so
         * they stay at OkHttp's defaults.
         */
        val TIMEOUT = 60L

        /**
         * Builds a client with a pass-through interceptor.
         * BaseUrl is to fetch online data.
         * HttpClient is to log all calls.
         */
        private fun getClient(): Retrofit {
            val interceptor = HttpLoggingInterceptor()
            // BODY logs headers and full request and response bodies, including uploaded image
            // bytes. Release builds use NONE, so nothing is logged.
            interceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            val httpClientBuilder = OkHttpClient.Builder()

            // Pass-through interceptor; leaves the request unchanged.
            httpClientBuilder.addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    val original = chain.request()
                    val builder = original.newBuilder()
                    val request = builder.build()
                    return chain.proceed(request)
                }
            })
            // add logging as last interceptor
            httpClientBuilder.addInterceptor(interceptor)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            // Interceptors run in the order they were added, so the logging interceptor sees each
            // request after the earlier interceptor has handled it.
            val okHttpClient = httpClientBuilder.build()
            // Retrofit requires the base URL to end with "/". The trailing slash in "/api/" makes
            // relative paths in APIService resolve beneath /api/.
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.API_HOST + "/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(okHttpClient)
                .build()
            return retrofit
        }


        /**
         * Interceptor is to add headers to all calls.
         * BaseUrl is to fetch online data.
         * HttpClient is to log all calls.
         */
        fun getClientWithHeaders(customHeaders: HashMap<String,String>): Retrofit {
            // Nothing is cached here. Every call builds a new OkHttpClient and Retrofit pair, so
            // callers that want reuse must keep the returned instance.
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            val httpClientBuilder = OkHttpClient.Builder()

            // Add headers interceptor.
            httpClientBuilder.addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    val original = chain.request()
                    val builder = original.newBuilder()

                    // The map is captured by reference, not copied. Headers are read when each
                    // request is made, so entries added to the map after this client is built also
                    // appear on later requests.
                    if (!customHeaders.isEmpty()) {
                        for (key in customHeaders.keys) {
                            // addHeader appends rather than replaces. For example, with a map of
                            // {"Accept": "x"}, a request that already declares Accept sends both
                            // values.
                            builder.addHeader(key, customHeaders[key]!!)
                        }
                    }

                    val request = builder.build()
                    return chain.proceed(request)
                }
            })
            // add logging as last interceptor
            httpClientBuilder.addInterceptor(interceptor)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            val okHttpClient = httpClientBuilder.build()
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.API_HOST + "/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(okHttpClient)
                .build()
            return retrofit
        }

        /**
         * Builds a client; the pass-through interceptor is added only
         * when isInterceptor is true.
         */
        private fun getClient(isInterceptor: Boolean): Retrofit {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            val httpClient = OkHttpClient.Builder()
            // The only caller, mRetrofitData, passes false, so in practice this path builds a
            // client whose chain holds only the logging interceptor.
            if (isInterceptor) {
                httpClient.addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                        val original = chain.request()
                        val builder = original.newBuilder()
                        val request = builder.build()
                        return chain.proceed(request)
                    }
                })
            }
            // add logging as last interceptor
            httpClient.addInterceptor(interceptor)
            // This has the same effect as the chained connectTimeout call in the other builders.
            httpClient.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            val okHttpClient = httpClient.build()
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.API_HOST + "/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(okHttpClient)
                .build()
            return retrofit
        }

        /**
         * Posts the profile together with an image upload.
         */
        fun doUploadProfileWithImage(
            customHeaders: Map<String, String>,
            userId: String,
            name: String,
            state: String,
            city: String,
            language: String,
            file: File,
            retrofitCallbackListener: RetrofitCallbackListener
        ) {
            // The headers map is used as a Map, not a HashMap, but the interceptor logic is the
            // same as in getClientWithHeaders.
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            val httpClientBuilder = OkHttpClient.Builder()

            // Add headers interceptor.
            httpClientBuilder.addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    val original = chain.request()
                    val builder = original.newBuilder()

                    if (!customHeaders.isEmpty()) {
                        for (key in customHeaders.keys) {
                            builder.addHeader(key, customHeaders[key]!!)
                        }
                    }

                    val request = builder.build()
                    return chain.proceed(request)
                }
            })
            // add logging as last interceptor
            httpClientBuilder.addInterceptor(interceptor)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            val okHttpClient = httpClientBuilder.build()
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.API_HOST + "/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(okHttpClient)
                .build()
            // The service and client are created per upload and are not shared with mRetrofit or
            // mRetrofitData.
            val mRetrofitServices: APIService =
                retrofit.create<APIService>(APIService::class.java)
            // The new scope's Job is not returned or stored. This method returns at once, and the
            // request runs on its own with no way for the caller to cancel it.
            CoroutineScope(Dispatchers.IO).launch {
                var fileBody: MultipartBody.Part? = null
                val file1: RequestBody =
                    file.asRequestBody("image/*".toMediaTypeOrNull())
                // The multipart part is named "profilePic" and carries the file's own name as its
                // filename.
                fileBody =
                    MultipartBody.Part.createFormData("profilePic", file.name, file1)
                // userId is passed through as a plain String. The four text fields are wrapped as
                // multipart/form-data bodies, so each one is sent as its own part.
                val call = mRetrofitServices.doPostProfile(
                    userId,
                    name.toRequestBody(MultipartBody.FORM),
                    state.toRequestBody(MultipartBody.FORM),
                    city.toRequestBody(MultipartBody.FORM),
                    language.toRequestBody(MultipartBody.FORM),
                    fileBody)
                // The coroutine is already on Dispatchers.IO, so this does not change threads. The
                // listener is therefore called on an IO worker thread, and UI work must be posted
                // to the main thread by the caller.
                withContext(Dispatchers.IO) {
                    try {
                        // await suspends until the call finishes. The result is cast to
                        // Response<Any> without a check, and a failing cast would land in the
                        // Throwable branch below.
                        val response = call.await()
                        retrofitCallbackListener.onSuccessResponseListener(response as Response<Any>)
                    } catch (e: HttpException) {
                        Logger.d(e)
                        retrofitCallbackListener.onFailureResponseListener()
                    } catch (e: Throwable) {
                        Logger.d(e)
                        retrofitCallbackListener.onFailureResponseListener()
                    }
                }
            }
        }

        /**
         * Posts the profile without an image.
         */
        fun doUploadProfileWithOutImage(
            customHeaders: Map<String, String>,
            userId: String,
            name: String,
            state: String,
            city: String,
            language: String,
            retrofitCallbackListener: RetrofitCallbackListener
        ) {
            // This is the same header and logging setup as the image upload, so changes to one
            // usually need mirroring in the other.
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            val httpClientBuilder = OkHttpClient.Builder()

            // Add headers interceptor.
            httpClientBuilder.addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    val original = chain.request()
                    val builder = original.newBuilder()

                    if (!customHeaders.isEmpty()) {
                        for (key in customHeaders.keys) {
                            builder.addHeader(key, customHeaders[key]!!)
                        }
                    }

                    val request = builder.build()
                    return chain.proceed(request)
                }
            })
            // add logging as last interceptor
            httpClientBuilder.addInterceptor(interceptor)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            val okHttpClient = httpClientBuilder.build()
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.API_HOST + "/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(okHttpClient)
                .build()
            val mRetrofitServices: APIService =
                retrofit.create<APIService>(APIService::class.java)
            CoroutineScope(Dispatchers.IO).launch {
                // RequestBody.create(MultipartBody.FORM, value) builds the same kind of form part
                // as toRequestBody(MultipartBody.FORM) in the image upload, just with the
                // arguments in the other order.
                val call = mRetrofitServices.doPostProfileWithOutFile(
                    userId,
                    RequestBody.create(MultipartBody.FORM, name),
                    RequestBody.create(MultipartBody.FORM, state),
                    RequestBody.create(MultipartBody.FORM, city),
                    RequestBody.create(MultipartBody.FORM, language)
                )
                // As in the image upload, the listener is called on a background IO thread.
                withContext(Dispatchers.IO) {
                    try {
                        val response = call.await()
                        retrofitCallbackListener.onSuccessResponseListener(response as Response<Any>)
                    } catch (e: HttpException) {
                        Logger.d(e)
                        retrofitCallbackListener.onFailureResponseListener()
                    } catch (e: Throwable) {
                        Logger.d(e)
                        retrofitCallbackListener.onFailureResponseListener()
                    }
                }
            }
        }

        // Shared instance built with the pass-through interceptor.
        val mRetrofit by lazy {
            getClient()
        }

        // Shared instance built without the pass-through interceptor.
        val mRetrofitData by lazy {
            getClient(false)
        }
    }


    /**
     * Listener is to provide the data after fetching the details from endpoint.
     */
    interface RetrofitCallbackListener {
        /**
         * Receives the awaited result after it has been cast to Response<Any>.
         */
        fun onSuccessResponseListener(response: Response<Any>)
        /**
         * Carries no error detail, because the exception has already been logged by the time this
         * is called.
         */
        fun onFailureResponseListener()
    }
}

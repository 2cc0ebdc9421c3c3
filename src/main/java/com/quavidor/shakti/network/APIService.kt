package com.quavidor.shakti.network

import com.quavidor.shakti.model.GenericResponse
import com.quavidor.shakti.model.ProfilePicData
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Retrofit endpoints used by APIClient. Paths are relative to its ".../api/" base URL; the profile
 * update is the same multipart PUT v1/users/{id} that RequestCreator.editSettingsRequest sends.
 */
interface APIService {

    /**
     * Updates the profile and uploads a new picture in the "profilePic" part.
     */
    @Multipart
    @PUT("v1/users/{userId}")
    fun doPostProfile(
        @Path("userId") userId: String,
        @Part("name") name: RequestBody,
        @Part("state") state: RequestBody,
        @Part("city") city: RequestBody,
        @Part("language") language: RequestBody,
        @Part file: MultipartBody.Part?
    ): Deferred<Response<GenericResponse<ProfilePicData>>>

    /**
     * Updates the profile fields only; the picture is left as it is.
     */
    @Multipart
    @PUT("v1/users/{userId}")
    fun doPostProfileWithOutFile(
        @Path("userId") userId: String,
        @Part("name") name: RequestBody,
        @Part("state") state: RequestBody,
        @Part("city") city: RequestBody,
        @Part("language") language: RequestBody
    ): Deferred<Response<GenericResponse<ProfilePicData>>>
}

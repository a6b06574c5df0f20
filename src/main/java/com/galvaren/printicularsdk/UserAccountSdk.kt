package com.galvaren.printicularsdk

import android.content.SharedPreferences
import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.api.service.AuthService
import com.galvaren.printicularsdk.api.service.PrinticularService
import com.galvaren.printicularsdk.api.service.RetrofitServiceGenerator
import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.User
import com.galvaren.printicularsdk.sharedpreference.SharedPreferencesInteractor
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * The user's session, kept in the preferences the SDK was made with, and the user's orders: those
 * placed with the user's email.
 */
class UserAccountSdk private constructor(private val prefs: SharedPreferences) {
    private val interactor = SharedPreferencesInteractor()
    private val clientData = readClientData(prefs)
    private val authService = RetrofitServiceGenerator.createService(AuthService::class.java, clientData.apiUrl, clientData.clientKey)
    private val service = RetrofitServiceGenerator.createService(PrinticularService::class.java, clientData.apiUrl, clientData.clientKey)

    fun isLoggedIn(): Boolean = interactor.readUser(prefs) != null

    fun getUser(): User? = interactor.readUser(prefs)

    /**
     * A wrong email or password fails with the server's message; success keeps the session.
     */
    fun logIn(email: String, password: String, callback: PrinticularCallback<User>) =
        call(authService.logIn(User(email, password)).doOnSuccess { interactor.writeUser(prefs, it) }, callback)

    fun logOut() {
        val user = interactor.readUser(prefs) ?: return
        interactor.writeUser(prefs, null)
        authService.logOut(user.authToken).subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
    }

    /**
     * A session the server no longer knows is dropped, so the user is logged out.
     */
    fun getOrders(callback: PrinticularCallback<Array<Order>>) =
        call(service.getOrders(interactor.readUser(prefs)?.authToken).doOnError {
            if (it is HttpException && it.code() == 401) interactor.writeUser(prefs, null)
        }, callback)

    companion object {
        @JvmStatic
        fun getInstance(prefs: SharedPreferences): UserAccountSdk = UserAccountSdk(prefs)
    }
}

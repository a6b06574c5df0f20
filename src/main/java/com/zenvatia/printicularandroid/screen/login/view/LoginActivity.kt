/*
 * The two fields are checked locally first; only then does the account SDK send them. The SDK is
 * built on the same private preferences file that the order list reads, so a login made here is
 * the one the list sees. A progress dialog covers the request. On success this screen closes and
 * the orders screen opens. On failure the error is logged to analytics and its message is shown in
 * a snackbar anchored on the button.
 */
package com.zenvatia.printicularandroid.screen.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.app.ActivityCompat
import com.galvaren.printicularsdk.UserAccountSdk
import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.User
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.core.AlwaysReadyActivity
import com.zenvatia.printicularandroid.screen.dynamicLink.view.DynamicLinkActivityKotlin
import com.zenvatia.printicularandroid.screen.vieworders.view.ViewOrdersActivity
import com.zenvatia.printicularandroid.util.ErrorUtils

/**
 * Email and password login; the session is kept by UserAccountSdk, and the user goes on to their
 * orders.
 */
class LoginActivity : DynamicLinkActivityKotlin(), AlwaysReadyActivity {
    private lateinit var etEmail: EditText
    private lateinit var etPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // requireViewById throws at once if the layout lacks the view, instead of leaving a null
        // to fail later.
        etEmail = ActivityCompat.requireViewById(this, R.id.et_email)
        etPassword = ActivityCompat.requireViewById(this, R.id.et_password)
        findViewById<View>(R.id.btn_log_in).setOnClickListener { logIn(it) }
    }

    private fun logIn(button: View) {
        // The email is trimmed and the password is not, so spaces in a password count and an email
        // of only spaces is empty.
        val email = etEmail.text.toString().trim()
        val password = etPassword.text.toString()
        // The checks run in order, so only the first empty field is marked; a blank email hides a
        // blank password until the email is filled in.
        when {
            email.isEmpty() -> etEmail.error = getString(R.string.error_mandatory)
            password.isEmpty() -> etPassword.error = getString(R.string.error_mandatory)
            else -> {
                showProgressDialog()
                // The preferences name must match the one OrderListFragment uses for the SDK, or
                // the two would not share a session.
                UserAccountSdk.getInstance(getSharedPreferences("com.galvaren.picdrop", Context.MODE_PRIVATE))
                    .logIn(email, password, object : PrinticularCallback<User> {
                        override fun onSuccess(result: User) {
                            dismissDialog()
                            // This screen finishes before the orders screen starts, so Back from
                            // the orders does not return to the login form.
                            finish()
                            startActivity(Intent(this@LoginActivity, ViewOrdersActivity::class.java))
                        }

                        override fun onFailure(error: PrinticularSdkError) {
                            dismissDialog()
                            // The server's message goes both to analytics under "login_failed" and
                            // to the user.
                            tracker.logError("login_failed", error.msg)
                            ErrorUtils.displaySnackBar(this@LoginActivity, button, error.msg)
                        }
                    })
            }
        }
    }

    override fun getAnalyticsName(): String = "LoginActivity"
}

/*
 * Runs once at app launch to set up state and then open the add-photos screen. It drops a second
 * launcher copy, clears the stored order singleton file and sends the Firebase push token to the
 * Printicular SDK. It then makes sure a country code is saved, trying the saved preference first,
 * then SIM and network, then an IP lookup, with a default country if the lookup fails. Once a
 * country is known, reloadCart asks the order worker to load the cached order and completes when
 * the broadcast receiver fires. Its doFinally starts AddPhotosActivity. The receiver is registered
 * only between onResume and onPause, and pending subscriptions are cleared in onStop.
 */
package com.zenvatia.printicularandroid.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.Group;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.service.ipapi.IPToLocation;
import com.zenvatia.printicularandroid.service.ipapi.IPToLocationService;
import com.zenvatia.printicularandroid.service.ordersaver.OrderRetainerBroadcastReceiver;
import com.zenvatia.printicularandroid.service.ordersaver.OrderRetainerWorker;
import com.zenvatia.printicularandroid.settings.CountrySettings;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.FileUtil;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {

    private static final boolean shouldShowSkipAndAnimation = false;
    private OrderRetainerBroadcastReceiver cartLoadedReceiver;
    private CompositeDisposable mCompositeDisposable;
    AnalyticsTracker mTracker;

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent arriving at an activity that is not the task root means the app's
        // task is already running, so this copy finishes and returns before any field is set or
        // any work starts.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }
        // Created here because onResume registers it and reloadCart installs its completion
        // callback on it.
        cartLoadedReceiver  = new OrderRetainerBroadcastReceiver();
        mCompositeDisposable = new CompositeDisposable();
        mTracker = ((PrinticularApplication) getApplication()).getAnalyticsTracker();

        // The stored order singleton is wiped before the cached order is reloaded.
        FileUtil.clearFile(this, BaseActivity.KEY_PRINTICULAR_ORDER_SINGLETON);

        registerFirebasePushToken();

        // Country detection stops at the first source that yields a code, and each branch ends by
        // reloading the cart, which leads to the next screen.
        String oldCountryCode = GeneralUtils.getSavedCountryCode(this);
        if (oldCountryCode != null) {
            mCompositeDisposable.add(reloadCart().subscribe());
            return;
        }

        // Found codes are logged to analytics and saved before the cart reload starts.
        String countryCode = GeneralUtils.getCountryCodeBySimAndMobileNetwork(this, mTracker);
        if (countryCode != null) {
            mTracker.logEvent("SETTINGS", "country_code_by_SIM_" + countryCode, "We gathered the users country from their sim card", null);
            GeneralUtils.saveCountryInfo(this, countryCode);
            mCompositeDisposable.add(reloadCart().subscribe());
            return;
        }

        // Both consumers are empty because saving, logging and the fallback live in
        // getUserCountryByIpCall. The error consumer keeps a failed lookup from reaching RxJava's
        // global error handler.
        mCompositeDisposable.add(getUserCountryByIpCall()
                .subscribeOn(Schedulers.io())
                .subscribe(place -> { }, throwable -> { }));
    }

    private void onSkipClicked(View view) {
        goToFirstScreen();
    }

    /**
     * The group is shown and the bar's maximum set only for a positive total; zero or less leaves
     * both as they were, and total must not be null.
     */
    private static void showProgressIfNeeded(Group group, ProgressBar bar, Integer total) {
        if (total > 0) {
            group.setVisibility(View.VISIBLE);
            bar.setMax(total);
        }
    }

    /**
     * Steps the bar by one. ProgressBar clamps the value to its maximum, so with max 3 a fourth
     * call still shows 3.
     */
    private static void advanceProgress(ProgressBar bar) {
        bar.setProgress(bar.getProgress() + 1);
    }

    @Override
    protected void onPause() {
        // Paired with onResume: completion broadcasts from the order worker reach reloadCart only
        // while the activity is resumed.
        unregisterReceiver(cartLoadedReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(cartLoadedReceiver, OrderRetainerBroadcastReceiver.FILTER);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear disposes every pending subscription but keeps the composite usable, so later add
        // calls still work.
        mCompositeDisposable.clear();
    }

    /**
     * On success the located code is logged and saved. On error it is logged and the default
     * country is saved. Either way doFinally starts reloadCart on the io scheduler, so the app
     * moves on whether or not the lookup works.
     */
    private Flowable<IPToLocation> getUserCountryByIpCall() {
        return IPToLocationService.getInterface().getLocation()
                .subscribeOn(Schedulers.io())
                .doOnNext(place -> {
                    String locatedCountryCode = place.getCountryCode();
                    mTracker.logEvent("SETTINGS", "country_code_by_IP_" + locatedCountryCode, "We gathered the users country from their ip address", null);
                    GeneralUtils.saveCountryInfo(this, locatedCountryCode);
                })
                .doOnError(throwable -> {
                    throwable.printStackTrace();
                    mTracker.logError("unable_to_get_user_country_by_ip_call", "Unable to get user country by ip to location call");
                    setDefaultCountry();
                })
                .doFinally(() -> mCompositeDisposable.add(reloadCart()
                        .subscribeOn(Schedulers.io())
                        .subscribe()))
                .toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * Completes when the order retainer broadcast calls back, not when the load call returns. An
     * exception thrown inside the create block becomes onError and is logged with its message.
     * doFinally then opens the first screen after completion, error or disposal.
     */
    private Completable reloadCart() {
        return Completable.create(emitter -> {
            // The callback is installed before the load is started so a fast completion broadcast
            // is not missed.
            cartLoadedReceiver.setOnComplete(emitter::onComplete);
            OrderRetainerWorker.Companion.orderRetainerLoad(getApplicationContext());
        }).doOnError(throwable -> mTracker.logError("order_load_failed", "Unable to load a previously cached order " + ErrorUtils.getErrorFromThrowable(throwable)))
          .doFinally(() -> goToFirstScreen());
    }

    /**
     * Used only when the IP lookup fails; stores the country code of the default country.
     */
    private void setDefaultCountry() {
        GeneralUtils.saveCountryInfo(this,
                CountrySettings.Companion.getDefaultCountryEnum().getCountryInfo().getCountryCode());
    }

    /**
     * finish removes the splash from the back stack, so Back from AddPhotosActivity does not
     * return here.
     */
    private void goToFirstScreen() {
        startActivity(new Intent(this, AddPhotosActivity.class));
        finish();
    }

    /**
     * Makes the logo pulse about its centre: grow from 1 to 1.3 times in 400 ms, shrink back in
     * 400 ms, and repeat. Each animation's end listener starts the other, so the loop has no end.
     */
    private void animateLogo() {
        final ImageView logo = findViewById(R.id.img_logo);

        // Pivot 0.5 relative to self is the view's centre, so the logo scales evenly in all
        // directions.
        final ScaleAnimation growAnim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final ScaleAnimation shrinkAnim = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        long duration = 400;

        growAnim.setDuration(duration);
        shrinkAnim.setDuration(duration);

        logo.setAnimation(growAnim);

        growAnim.start();

        growAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logo.setAnimation(shrinkAnim);
                shrinkAnim.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logo.setAnimation(growAnim);
                growAnim.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Asynchronous: the listener runs when Firebase returns the instance id. A token is passed to
     * the SDK for registration. Failures at either step are written to Timber and sent to the
     * tracker under a tag prefixed with the application class name.
     */
    private void registerFirebasePushToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    try {
                        // Any exception thrown in this listener lands in the catch below and is
                        // only printed.
                        InstanceIdResult result = task.isSuccessful() ? task.getResult() : null;
                        // A failed task and a successful task with a null result are handled
                        // alike: logged, then no registration.
                        if (!task.isSuccessful() || result == null) {
                            String message = "Get FirebaseInstanceId failed, " + task.getException();
                            Timber.w(message);
                            mTracker.logError("get_fcm_error", PrinticularApplication.class.getSimpleName() + ": " + message);
                            return;
                        }
                        String token = result.getToken();
                        Timber.i("Get FirebaseInstanceId: " + token);
                        PrinticularSDK.shared(this).registerPushNotification(token, new PrinticularCallback<PushNotificationTokenRegister>() {
                            @Override
                            public void onSuccess(PushNotificationTokenRegister data) {
                                Timber.i("Register FirebaseInstanceId successfully,fcm: " + data.getFcmToken() + "device: " + data.getDeviceId());
                            }

                            @Override
                            public void onFailure(PrinticularSdkError e) {
                                String message = "Register FirebaseInstanceId failed, " + e.getMsg();
                                Timber.w(message);
                                mTracker.logError("register_fcm_error", PrinticularApplication.class.getSimpleName() + ": " + message);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }
}

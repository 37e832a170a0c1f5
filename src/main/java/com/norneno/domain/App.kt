/*
 * Application entry point that sets up crash reporting, the RxJava and uncaught-exception
 * handlers, dependency injection, analytics, Firebase and the startup initializer, in the order
 * onCreate lists them. It also records app and data version changes in AppState and starts data
 * refreshes. Statistics refresh once per launch for a signed-in user, and locations refresh each
 * time the app moves to the foreground. ForegroundTracker detects that move by counting started
 * activities. The singleton instance is set in attachBaseContext, before onCreate runs.
 */
package com.norneno.domain

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex

import app.core.data.storage.AppConfig
import app.core.data.storage.AppState
import app.core.events.tracking.EventTracker

import com.NorneNo.KurskMakPizza.R
import com.crashlytics.android.Crashlytics
import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.di.component.DaggerAppComponent
import com.norneno.domain.di.module.AppModule
import com.norneno.domain.info.AppInfo
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.managers.AppStartTracker
import com.norneno.domain.managers.DomainCore
import com.norneno.domain.startup.StartupInitializer
import com.google.firebase.FirebaseApp

import io.fabric.sdk.android.Fabric
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

class App : Application() {
    lateinit var changeVersionManager: DomainCore
    lateinit var updateDataService: UpdateDataService

    private var component: AppComponent? = null

    /** Get app component, building it on first use  */
    val appComponent: AppComponent
        get() {
            // Built lazily on first read and then reused; the backing var is nullable, hence the
            // cast on return.
            if (component == null) {
                val componentBuilder = DaggerAppComponent.builder()
                componentBuilder.appModule(
                    AppModule(
                        this,
                        CartManager()
                    )
                )
                component = componentBuilder.build()
            }
            return component as AppComponent
        }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Assigned first so code called later, in onCreate or in a component the host makes before
        // it (the widget's receiver, under Robolectric), can reach the instance.
        instance = this
        MultiDex.install(this)

    }

    /**
     * Set app version info to preferences
     */
    private fun checkAppVersion() {
        changeVersionManager.initialize(this)
        val newVersionCode = AppInfo.getVersionCode(this)
        val oldVersionCode = AppState.getVersionCode()
        val oldDataVersion = AppState.getDataVersion()

        // Example: a stored code of 40 and data version of 19 with a new code of 41 reports a
        // change with the data flag false. A stored data version of 18 reports it with the flag
        // true even when the code is unchanged. The new values are saved only after
        // onVersionChanged returns.
        if (newVersionCode != oldVersionCode || 19 != oldDataVersion) {
            AppState.setVersionChanged(true)
            changeVersionManager.onVersionChanged(oldVersionCode, 19 != oldDataVersion)
            AppState.setVersionCode(newVersionCode)
            AppState.setDataVersion(19)
        }
    }

    override fun onCreate() {
        super.onCreate()
        initHooks()
        initFabric()
        RxJavaPlugins.setErrorHandler(IgnoreThrowableConsumer())
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        // checkAppVersion and updateDataOnLaunch read the lateinit changeVersionManager and
        // updateDataService, which this class never assigns itself; reading them before injection
        // throws UninitializedPropertyAccessException, so this call must stay ahead of them.
        appComponent.inject(this)
        EventTracker.getInstance().initialize(this)
        checkAppVersion()
        AppState.setAppLaunched(true)
        AppState.setInBackground(false)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        updateDataOnLaunch()

        FirebaseApp.initializeApp(this)

        StartupInitializer.initialize(this)


        registerActivityLifecycleCallbacks(ForegroundTracker())
    }

    private fun initHooks() {
    }

    private fun initFabric() {
        val fabricBuilder = Fabric.Builder(this)
        fabricBuilder.kits(Crashlytics())

        // Picks the Crashlytics app identifier from the running package name: the demo package
        // keeps its own, and any other package reports under the main one.
        if (packageName != "com.example.test.demo") {
            fabricBuilder.appIdentifier("com.example.app")
        } else {
            fabricBuilder.appIdentifier("com.example.test.demo")
        }

        Fabric.with(fabricBuilder.build())
        val appName = resources.getString(R.string.app_name)
        val pointZone = resources.getString(R.string.point_zone)
        AppLogger.setAppInfo(appName, pointZone)
        val brandName = AppInfo.getBrandName()
        AppLogger.setBrand(brandName)
    }

    private fun updateDataOnLaunch() {
        // A stored user id of 0 skips the statistics refresh.
        if (AppConfig.getUserId() != 0) {
            updateDataService.requestStatisticsUpdate()
        }
    }

    inner class ForegroundTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities started but not yet stopped; only the step from 0 to 1 counts as
         * entering the foreground. Example: A starts (0 to 1, locations refresh if enabled and
         * AppStartTracker is told), B starts (2), A stops (1), with no new refresh.
         */
        private var startedCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            if (startedCount == 0) {
                // App enters foreground
                if (AppConfig.isLocationsUpdateEnabled()) {
                    updateDataService.requestLocationsUpdate()
                }
                AppStartTracker.onAppForeground()
            }
            startedCount++
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            --startedCount
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Passed to RxJavaPlugins.setErrorHandler in onCreate; every throwable it receives is dropped.
     */
    private class IgnoreThrowableConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable?) {
            // Errors passed to this handler are deliberately ignored
        }
    }

    companion object {

        lateinit var instance: App
            private set
    }
}

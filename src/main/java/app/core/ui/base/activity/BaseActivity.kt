package app.core.ui.base.activity

import androidx.appcompat.app.AppCompatActivity
import com.norneno.domain.App
import com.norneno.domain.controller.NorneNoController

/** The app's activities: AppCompat, with the app's network controller at hand. */
abstract class BaseActivity : AppCompatActivity() {
    fun requestController(): NorneNoController = App.instance.appComponent.requestController()

    /** Closes with RESULT_OK for the activity that started this one. */
    fun finishWithSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    /** Closes with RESULT_CANCELED for the activity that started this one. */
    fun finishWithFailure() {
        setResult(RESULT_CANCELED)
        finish()
    }
}

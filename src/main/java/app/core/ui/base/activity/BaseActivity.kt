package app.core.ui.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.NorneNo.KurskMakPizza.R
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

    /** Shows the fragment, with the arguments args puts in, in the frame of activity_frame_layout. */
    fun showFragment(fragment: Fragment, args: Bundle.() -> Unit) {
        fragment.arguments = Bundle().apply(args)
        supportFragmentManager.beginTransaction().replace(R.id.activity_frame, fragment).commit()
    }
}

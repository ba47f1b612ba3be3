/*
 * Gives each screen an ActivityInjector, made fresh in onCreate after super and handed to the
 * subclass's inject, plus finish helpers that set RESULT_OK or RESULT_CANCELED before closing.
 */
package common.app.ui.base.activity

import android.app.Activity
import android.os.Bundle
import com.norneno.domain.di.component.ActivityInjector

abstract class BaseActivity : Activity() {
    lateinit var activityInjector: ActivityInjector

    abstract fun inject(activityInjector: ActivityInjector)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityInjector = ActivityInjector()
        inject(activityInjector)
    }

    fun finishWithSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    fun finishWithFailure() {
        setResult(RESULT_CANCELED)
        finish()
    }
}

/*
 * Loads one server request into a list, and shows the empty view when the answer has no rows or
 * the request fails. The view is inflated with a vertical list. Once the view exists, the section
 * loads and starts listening on the push bus, and it stops listening when the view goes. Each load
 * looks both views up again and hands the subclass's request, with its success and error
 * callbacks, to the activity's request controller.
 */
package app.core.ui.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.events.push.PushEventBus
import app.core.ui.base.activity.BaseActivity
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.push.PushType
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.BaseRequest

/**
 * A main-screen section that loads one request into a list, or shows the empty state; a push
 * message of its type loads it again.
 */
abstract class ListSectionFragment<T>(private val pushType: PushType) : BaseFragment() {
    /**
     * Kept in a field so that removeListener gets the same lambda instance that addListener got; a
     * push of any other type is ignored.
     */
    private val pushListener: (PushType) -> Unit = { if (it == pushType) load() }

    protected abstract fun request(): BaseRequest<T>

    /** The list's adapter for the server's answer. */
    protected abstract fun adapterFor(response: T): RecyclerView.Adapter<*>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.section_list).layoutManager = LinearLayoutManager(view.context)
        load()
        PushEventBus.addListener(pushListener)
    }

    override fun onDestroyView() {
        PushEventBus.removeListener(pushListener)
        super.onDestroyView()
    }

    private fun load() {
        val list = requireView().findViewById<RecyclerView>(R.id.section_list)
        val empty = requireView().findViewById<View>(R.id.section_empty)
        val builder = RequestBuilder<T>()
        builder.setSuccessCallback {
            list.adapter = adapterFor(it)
            // The empty view follows the new adapter's count: an answer that gives 0 rows shows
            // it, and any other count hides it.
            empty.setVisible(list.adapter!!.itemCount == 0)
        }
        builder.setErrorCallback {
            AppLogger.logException(it)
            empty.setVisible(true)
        }
        (requireActivity() as BaseActivity).requestController().execute(request(), builder)
    }
}

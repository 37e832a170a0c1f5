/*
 * Wires a FeedBackViewImpl to the request controller. The view asks for a first page or the next
 * through its update and load-more listeners, and loadPage fetches it for the given filter.
 * listFilter, set on each update, lets loadPage drop the answers of a filter the view has since
 * left. The form's orders load when the view is made and again after each successful send, and a
 * picked photo is copied to the cache before the view gets it. Every callback casts the root view
 * to FeedBackViewImpl.
 */
package com.norneno.presentation.feature.feedback.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import app.core.data.storage.AuthSettings
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.ui.base.fragment.BaseFragment
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackResponse
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedbackResponse
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.FeedbackRequest
import com.norneno.domain.requests.OrderFeedbackRequest
import com.norneno.domain.requests.SendFeedbackRequest
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import com.norneno.presentation.feature.feedback.view.FeedBackFilter
import com.norneno.presentation.feature.feedback.view.FeedBackViewImpl
import java.io.File

/**
 * The feedback section: everyone's feedback or the client's own, a page at a time, and the form to
 * write feedback with a photo from the system's picker and one of the client's orders.
 */
class FeedbackFragment : BaseFragment() {

    /**
     * Registered as a property initializer because the activity result API needs registration
     * before the fragment is started. A cancelled pick gives a null uri and changes nothing, and
     * the view is looked up when the result comes, so a result with no view is dropped.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val view = view as? FeedBackViewImpl
        uri?.let { copyPhoto(it) }?.let { view?.setAttachedFile(it) }
    }

    /** The filter the list shows: a page of another, All's after the switch to My, is dropped. */
    private var listFilter: FeedBackFilter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu, which adds the filter item, is never called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_feedback, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val feedBackView = view as FeedBackViewImpl
        feedBackView.setAdapter(FeedBackAdapter())
        feedBackView.setUpdateListener { filter, pageSize, refresh, showProgress, _ ->
            listFilter = filter
            // A refresh clears the shown items while the first page loads; otherwise they stay
            // shown until setItems is called with the new page.
            if (refresh) feedBackView.setItems(null)
            if (showProgress) feedBackView.showLoading()
            loadPage(feedBackView, filter, pageSize, null) { feedBackView.setItems(it) }
        }
        // Later pages pass on the id the view supplies and are appended to the shown items.
        feedBackView.setLoadMoreListener { filter, pageSize, id ->
            loadPage(feedBackView, filter, pageSize, id) { feedBackView.appendItems(it) }
        }
        feedBackView.setSendListener { text, type, file, orderId -> send(feedBackView, text, type, file, orderId) }
        // The photo button toggles: with a photo attached it removes it, otherwise it opens the
        // picker for any image type.
        feedBackView.setPhotoListener { attached ->
            if (attached) feedBackView.setAttachedFile(null) else pickPhoto.launch("image/*")
        }
        // Orders load here once per view, not on each onStart.
        loadOrders(feedBackView)
    }

    override fun onStart() {
        super.onStart()
        val feedBackView = view as FeedBackViewImpl
        // Only an empty list starts a load, so coming back to the fragment keeps the pages already
        // shown.
        if (feedBackView.isListEmpty()) feedBackView.updateItems(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_feedback, menu)
        (view as? FeedBackViewImpl)?.bindMenuItem(menu.findItem(R.id.menu_feedback_filter))
    }

    /**
     * The request's flag is true only for FEEDBACK_USER. Example: after switching from All to My,
     * listFilter is My, so an All page arriving late fails the check below and neither hides the
     * loader nor is shown.
     */
    private fun loadPage(feedBackView: FeedBackViewImpl, filter: FeedBackFilter, limit: Int, lastId: String?, show: (FeedBackResponse) -> Unit) {
        val builder = RequestBuilder<FeedBackResponse>()
        builder.setSuccessCallback {
            if (filter != listFilter) return@setSuccessCallback
            feedBackView.hideLoading()
            show(it)
        }
        builder.setErrorCallback {
            AppLogger.logException(it)
            // A failure of a stale filter is logged but leaves the loader to the newer request.
            if (filter == listFilter) feedBackView.hideLoading()
        }
        (requireActivity() as BaseActivity).requestController()
            .execute(FeedbackRequest(filter == FeedBackFilter.FEEDBACK_USER, limit, lastId), builder)
    }

    /** The client's orders awaiting feedback; none before the client logs in. */
    private fun loadOrders(feedBackView: FeedBackViewImpl) {
        // A guest gets an empty order list at once, with no request made.
        if (!AuthSettings.isAuthorized()) {
            feedBackView.setOrderResponse(OrderFeedbackResponse(emptyList()))
            return
        }
        val builder = RequestBuilder<OrderFeedbackResponse>()
        builder.setSuccessCallback { feedBackView.setOrderResponse(it) }
        builder.setErrorCallback {
            AppLogger.logException(it)
            // A failed load is given to the form as an empty list, the same as for a guest.
            feedBackView.setOrderResponse(OrderFeedbackResponse(emptyList()))
        }
        (requireActivity() as BaseActivity).requestController().execute(OrderFeedbackRequest(), builder)
    }

    /** Sends the feedback; once it is stored the form is emptied and the list and orders load again. */
    private fun send(feedBackView: FeedBackViewImpl, text: String, type: FeedBackType, photo: File?, orderId: String?) {
        // The loader stays until one of the callbacks below hides it.
        feedBackView.showLoading()
        val builder = RequestBuilder<FeedBack>()
        builder.setSuccessCallback {
            feedBackView.hideLoading()
            // On success the adapter is reset, the first page is loaded again and the form's
            // orders are requested anew.
            feedBackView.resetAdapter()
            feedBackView.updateItems(true)
            loadOrders(feedBackView)
        }
        builder.setErrorCallback {
            feedBackView.hideLoading()
            // The server's message is shown when it has one, the generic error text otherwise.
            feedBackView.context.showDialog(it.message ?: getString(R.string.main_error)) { positiveButton {} }
        }
        (requireActivity() as BaseActivity).requestController().execute(SendFeedbackRequest(text, type, photo, orderId), builder)
    }

    /** The picked picture, copied to a file of the app's cache that the request can read. */
    private fun copyPhoto(uri: Uri): File? {
        // Returns null, and nothing is attached, when the fragment has no context or the resolver
        // gives no stream.
        val context = context ?: return null
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // Each pick gets a new, uniquely named file in the cache; the .jpg suffix is used whatever
        // format the picked image has.
        val file = File.createTempFile("feedback", ".jpg", context.cacheDir)
        // Both streams are closed even if copying throws; such an exception goes on out of the
        // picker callback.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}

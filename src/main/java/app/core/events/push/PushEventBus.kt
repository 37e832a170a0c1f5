package app.core.events.push

import android.os.Handler
import android.os.Looper
import com.norneno.data.dto.push.PushType

/** Tells the open screens that a push message of a type came in; listeners are called on the main thread. */
object PushEventBus {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<(PushType) -> Unit>()

    fun post(type: PushType) {
        handler.post { listeners.toList().forEach { it(type) } }
    }

    fun addListener(listener: (PushType) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (PushType) -> Unit) {
        listeners.remove(listener)
    }
}

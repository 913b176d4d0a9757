/*
 * Calls each PlatformCompat helper on a Robolectric host and reads back what it set on the
 * platform object. The objects checked are flag masks, ImageReader settings, a registered back
 * callback, a view's handwriting state, a SurfaceControl and a fence wait.
 */
package compat

import android.app.Activity
import android.graphics.ImageFormat
import android.hardware.HardwareBuffer
import android.hardware.SyncFence
import android.view.SurfaceControl
import android.view.View
import android.window.OnBackInvokedCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** PlatformCompat on the SDK 35 host. */
@RunWith(RobolectricTestRunner::class)
class PlatformCompatTest {

    @Test
    fun flagHelpersCarryTheirMasks() {
        // These are the raw mask values each flags object carries; the default resolve flags carry
        // none.
        assertEquals(128L, PlatformCompat.applicationInfoFlags().value)
        assertEquals(4096L, PlatformCompat.packageInfoFlags().value)
        assertEquals(65536L, PlatformCompat.resolveInfoFlags().value)
        assertEquals(0L, PlatformCompat.defaultResolveInfoFlags().value)
    }

    @Test
    fun imageReaderHelpersConfigureTheReader() {
        // The same builder is reused after build, so setFourImages shows that a later setter still
        // changes the next reader.
        val builder = PlatformCompat.newImageReaderBuilder(64, 32)
        PlatformCompat.setPrivateImageFormat(builder)
        PlatformCompat.setDefaultUsage(builder)
        PlatformCompat.setSevenImages(builder)
        val seven = builder.build()
        assertEquals(7, seven.maxImages)
        assertEquals(ImageFormat.PRIVATE, seven.imageFormat)
        // Default usage is expected to be GPU sampling only.
        assertEquals(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE, seven.usage)
        assertEquals(64, seven.width)
        PlatformCompat.setFourImages(builder)
        assertEquals(4, builder.build().maxImages)
    }

    @Test
    fun viewAndWindowHelpers() {
        // Opts the app in to back callbacks, as android:enableOnBackInvokedCallback does.
        RuntimeEnvironment.getApplication().applicationInfo.setEnableOnBackInvokedCallback(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val callback = OnBackInvokedCallback { }
        PlatformCompat.registerBackCallback(activity.onBackInvokedDispatcher, callback)
        // The entry under key 0 of the view root's dispatcher must hold exactly this one callback.
        assertEquals(listOf(callback), activity.window.decorView.viewRootImpl.onBackInvokedDispatcher.mOnBackInvokedCallbacks[0])

        val view = View(RuntimeEnvironment.getApplication())
        PlatformCompat.disableAutoHandwriting(view)
        assertFalse(view.isAutoHandwritingEnabled)

        val builder = SurfaceControl.Builder().setName("update")
        PlatformCompat.makeNotHidden(builder)
        // The builder is built after makeNotHidden, and the resulting control must be valid.
        assertTrue(builder.build().isValid)

        // An empty fence is already signalled, so the wait returns at once; this only checks that
        // no exception is thrown.
        PlatformCompat.awaitFence(SyncFence.createEmpty())
    }
}

package jp.taltevia.peacelite

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Test
    fun launcherActivityStarts() {
        val controller = Robolectric.buildActivity(StartActivity::class.java).setup()
        val activity = controller.get()
        assertSame(activity, MyApplication.instance.currentActivity)
        assertEquals(StartActivity::class.java, activity.packageManager
            .getLaunchIntentForPackage(activity.packageName)?.component?.className
            ?.let { Class.forName(it) })
    }
}

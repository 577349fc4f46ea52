/*
 * Forwards two menu events from a Toolbar to the callback held in its a0 field, when one is set.
 */
package app.ui.binding;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ToolbarListener implements m.o_2, l.j_2 {
    public final Toolbar toolbar;

    public ToolbarListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean a(l.l_2 menu, MenuItem item) {
        // Returns true only when that callback exists and itself reports that it handled the item.
        l.j_2 menuCallback = this.toolbar.a0;
        if (menuCallback != null && menuCallback.a(menu, item)) {
            return true;
        }
        return false;
    }

    @Override
    public void g(l.l_2 menu) {
        Toolbar toolbar = this.toolbar;
        m.l_2 presenter = toolbar.d.C;
        boolean z = false;
        // If toolbar.d.C is non-null and its l() returns true, the list entries are not told about
        // the menu, but a0 still is.
        if (presenter != null && presenter.l()) {
            z = true;
        }
        if (!z) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so entries added or removed
            // meanwhile do not disturb the loop.
            Iterator<N.m_2> it2 = ((CopyOnWriteArrayList<N.m_2>) toolbar.P.c).iterator();
            while (it2.hasNext()) {
                it2.next().b(menu);
            }
        }
        l.j_2 menuCallback = toolbar.a0;
        if (menuCallback != null) {
            menuCallback.g(menu);
        }
    }
}

/*
 * Acts as a zero-argument function that, depending on the selector i, returns either the wrapped
 * fragment or a navigation back stack entry. The entry is found through the NavController that
 * hosts the fragment and is looked up by a fixed destination id. Selectors not listed fall back to
 * the fragment.
 */
package app.status

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment as LoginPrefs
import androidx.fragment.app.Fragment

class FragmentLambda(val i: Int, val fragment: Fragment) : () -> Any? {

    override fun invoke(): Any? {
        when (i) {
            25 -> { return fragment  }
            // getBackStackEntry throws IllegalArgumentException when no entry for that destination
            // id is on the back stack, so these selectors only work while that destination is
            // there. Selectors 23 and 24 share one id, as do 14 and 16, 11 and 18, and 5 through
            // 8.
            24 -> { return LoginPrefs.find(fragment).getEntry(2131231096)  }
            23 -> { return LoginPrefs.find(fragment).getEntry(2131231096)  }
            22 -> { return fragment  }
            21 -> { return fragment  }
            20 -> { return fragment  }
            19 -> { return fragment  }
            18 -> { return LoginPrefs.find(fragment).getEntry(2131231087)  }
            17 -> { return fragment  }
            16 -> { return LoginPrefs.find(fragment).getEntry(2131231100)  }
            15 -> { return fragment  }
            14 -> { return LoginPrefs.find(fragment).getEntry(2131231100)  }
            13 -> { return fragment  }
            12 -> { return fragment  }
            11 -> { return LoginPrefs.find(fragment).getEntry(2131231087)  }
            10 -> { return fragment  }
            9 -> { return fragment  }
            8 -> { return LoginPrefs.find(fragment).getEntry(2131231105)  }
            7 -> { return LoginPrefs.find(fragment).getEntry(2131231105)  }
            6 -> { return LoginPrefs.find(fragment).getEntry(2131231105)  }
            5 -> { return LoginPrefs.find(fragment).getEntry(2131231105)  }
            4 -> { return fragment  }
            3 -> { return fragment  }
            2 -> { return fragment  }
            1 -> { return fragment  }
            0 -> { return fragment  }
            else -> return fragment
        }
    }
}

/** The NavController of the fragment's host, and a back stack entry by its destination id. */
private fun LoginPrefs.Companion.find(fragment: Fragment): NavController = findNavController(fragment)
private fun NavController.getEntry(destinationId: Int) = getBackStackEntry(destinationId)

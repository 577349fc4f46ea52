/*
 * Process-wide store that reads strings from a private shared-preferences file. getInstance
 * creates the single instance lazily under a static lock, building it from the application context
 * rather than the caller's context. getString reads under a per-instance lock and returns null for
 * a missing key.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

import com.google.android.gms.common.internal.Preconditions;

public final class SigninPreferenceStore {

   public static final ReentrantLock instanceLock = new ReentrantLock();
   public final ReentrantLock lock = new ReentrantLock();

   public static SigninPreferenceStore instance;

   public final SharedPreferences preferences;

   public SigninPreferenceStore(Context context) {
      this.preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
   }

   public static SigninPreferenceStore getInstance(Context context) {
      // A null context fails here, before the lock is taken.
      Preconditions.checkNotNull(context);
      instanceLock.lock();

      try {
         if (instance == null) {
            instance = new SigninPreferenceStore(context.getApplicationContext());
         }
         return instance;
      } finally {
         instanceLock.unlock();
      }
   }

   public final String getString(String key) {
      lock.lock();

      String value;
      try {
         value = this.preferences.getString(key, null);
      } finally {
         this.lock.unlock();
      }

      return value;
   }
}

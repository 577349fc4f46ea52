/*
 * Handler callback that throws for message codes 0 and 1 and returns false for every other code,
 * leaving those to the Handler.
 */
package app.handler;

import android.os.Handler;
import android.os.Message;

public final class ErrorMessageHandler implements Handler.Callback {
   @Override
   public final boolean handleMessage(Message message) {
      switch (message.what) {
         case 0:
            throw null;
         case 1:
            throw null;
         default:
            return false;
      }
   }
}

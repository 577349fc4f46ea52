/*
 * Launches a registered result contract through a shared registry. launch looks up the request
 * code stored under its key, records the key as launched, and then hands the code, contract and
 * input to the registry. If the key has no request code, launch throws IllegalStateException, so
 * registration must happen before any launch.
 */
package activityresult;

import contracts.ResultContract;

import registry.ResultRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ActivityLauncher {
    // Launcher variant; every variant launches the same way.
    public final int kind;
    public final ResultRegistry registry;
    public final String key;
    public final ResultContract contract;

    public ActivityLauncher(ResultRegistry registry, String key, ResultContract contract, int kind) {
        this.kind = kind;
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public final void launch(Object input) {
        ResultRegistry registry = this.registry;
        LinkedHashMap keyToRequestCode = registry.keyToRequestCode;
        String key = this.key;
        Object requestCode = keyToRequestCode.get(key);
        ResultContract contract = this.contract;
        if (requestCode == null) {
            throw new IllegalStateException(
                    "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract
                            + " and input " + input
                            + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
        int code = ((Number) requestCode).intValue();
        ArrayList launchedKeys = registry.launchedKeys;
        // The key is added before onLaunch and removed if onLaunch throws, so launchedKeys keeps
        // the key only when the hand-off completed without an exception.
        launchedKeys.add(key);
        try {
            registry.onLaunch(code, contract, input);
        } catch (Exception e) {
            launchedKeys.remove(key);
            throw e;
        }
    }
}

// Stand-in for a shrunk Firebase messaging service (a host, not rebuilt here): it keeps the
// intents it handled.
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    public final List<Intent> handled = new ArrayList<>();

    public void handleIntent(Intent intent) {
        handled.add(intent);
    }
}

/*
 * Stand-in for the ad service's AdController (app.mirevel), which ConsentManager is handed so the
 * ad layer can follow the user's consent. Only the constructor is called.
 */
package app.mirevel;

import android.content.Context;

public class AdController {
    public AdController(Context context) {
    }
}

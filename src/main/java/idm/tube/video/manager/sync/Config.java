/*
 * Parses a JSON string into a version number and three boolean flags.
 */
package idm.tube.video.manager.sync;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

    public int version = 1;
    public boolean dl = false;
    public boolean rate = false;
    public boolean bryt = false;

    public Config(String conf) {
        try
        {
            JSONObject job = new JSONObject(conf);
            // Missing keys give 0 or false, not the field initialisers. The initial values survive
            // only when the string is not valid JSON: then the error is printed and the object
            // keeps version 1 with all flags false.
            this.version=job.optInt("version");
            this.dl=job.optBoolean("dl");
            this.rate=job.optBoolean("rate");
            this.bryt=job.optBoolean("bryt");
            Log.e("conf",conf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

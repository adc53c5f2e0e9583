package net.velrinix.express;

import android.app.Application;
import android.content.Context;

import net.velrinix.express.model.ConfigResp;

public class BaseApplication extends Application {
    /** The last config from the API; until one arrives the user is not VIP. */
    public static ConfigResp.Config config = new ConfigResp.Config();
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}

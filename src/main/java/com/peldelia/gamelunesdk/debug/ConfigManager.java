package com.peldelia.gamelunesdk.debug;

import android.app.Application;

import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.pojo.GLInitParam;

/**
 * The application: holds the game's init parameters and the current user, which is never null.
 */
public class ConfigManager extends Application {
    private static ConfigManager instance;

    private GLInitParam initParam;
    private User user = new User();

    public static ConfigManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initParam = GLInitParam.getInstance(this);
    }

    public GLInitParam getGameConfig() {
        return initParam;
    }

    /**
     * Not named getUser: Context of the build's Android classes has getUser() returning a
     * UserHandle.
     */
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void resetUser() {
        this.user = new User();
    }
}

/*
 * Runs once at process start: onCreate stores this object in the static instance field, sets up
 * the xUtils library with debug off, and then builds the two holders that other code reaches
 * through getInstance(). instance and both holders are assigned only inside onCreate, so
 * getInstance() and the holder getters return null to any caller that runs before it. channel is a
 * plain mutable string that reads "app" until setChannel replaces it.
 */
package com.smart.woome.application;

import android.app.Application;
import android.os.Build;

import app.rtm.InvitationHolder;
import app.rtm.RtmClientHolder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.x;

public class MyApplication extends Application {
    public static MyApplication instance;
    private RtmClientHolder rtmClientHolder;
    private InvitationHolder invitationHolder;
    private String channel = "app";

    public static MyApplication getInstance() {
        return instance;
    }

    public InvitationHolder getInvitationHolder() {
        return invitationHolder;
    }

    public String getChannel() {
        return channel;
    }

    public RtmClientHolder getRtmClientHolder() {
        return rtmClientHolder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);

        // Only on Android 9 (API 28) and later does xUtils get this verifier, which passes each
        // check to the platform default HttpsURLConnection verifier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
        }

        rtmClientHolder = new RtmClientHolder(this);
        // initClient runs straight after construction, before invitationHolder is created.
        rtmClientHolder.initClient();
        invitationHolder = new InvitationHolder();
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}

/*
 * Creates and keeps one RTM client for a Context. initClient must run before getClient returns
 * anything but null. It reads the app id from a string resource and registers a listener whose
 * only active callback forwards each peer text message to the default EventBus as a MsgEvent. Any
 * exception while creating the client is logged and rethrown as a RuntimeException.
 */
package app.rtm;

import android.content.Context;
import android.util.Log;

import com.smart.woome.R;
import com.smart.woome.event.MsgEvent;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RtmClientHolder {
    private RtmClient client;
    private Context context;

    public RtmClientHolder(Context context) {
        this.context = context;
    }

    public RtmClient getClient() {
        return client;
    }

    public void initClient() {

        String appId = context.getString(R.string.agora_app_id);

        try {
            client = RtmClient.createInstance(context, appId, new RtmClientListener() {
                // Connection changes, image and file messages, media progress, token expiry and
                // presence updates are all ignored.
                @Override
                public void onConnectionStateChanged(int state, int reason) {

                }

                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                    Log.d("onMessageReceived",message.getText());
                    // Every message is posted with the same fixed second argument, giftId,
                    // whatever its text.
                    EventBus.getDefault().post(new MsgEvent(message.getText(),"giftId"));
                }

                @Override
                public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

                }

                @Override
                public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

                }

                @Override
                public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

                }

                @Override
                public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

                }

                @Override
                public void onTokenExpired() {

                }

                @Override
                public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

                }
            });


        } catch (Exception e) {
            Log.e("RtmClientUtil", Log.getStackTraceString(e));
            // Rethrown so that a failed setup stops the caller instead of silently leaving client
            // null.
            throw new RuntimeException("NEED TO check rtm sdk init fatal error\n" +
                    Log.getStackTraceString(e));
        }
    }
}

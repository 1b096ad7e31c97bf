// Stand-in for Agora RTM's RtmClient (io.agora.rtm). A client that logs in under a user id is
// reachable by the other clients of this process through RtmServer: peer messages go to the
// peer's RtmClientListener, and a peer that is not logged in fails as unreachable.
package io.agora.rtm;

import android.content.Context;

public class RtmClient {
    final RtmClientListener listener;
    /** The id this client is logged in under, null while logged out. */
    String userId;
    private RtmCallManager callManager;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener)
            throws Exception {
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (this.userId != null) {
            RtmServer.logout(this.userId, this);
        }
        this.userId = userId;
        RtmServer.login(userId, this);
        RtmServer.succeed(callback);
    }

    public void logout(ResultCallback<Void> callback) {
        if (userId != null) {
            for (RtmChannel channel : RtmServer.channelsOf(this)) {
                channel.leave(null);
            }
            RtmServer.logout(userId, this);
            userId = null;
        }
        RtmServer.succeed(callback);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        if (userId == null) {
            RtmServer.fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN);
            return;
        }
        RtmClient peer = RtmServer.find(peerId);
        if (peer == null) {
            RtmServer.fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE);
            return;
        }
        RtmMessage received = new RtmMessage();
        received.setText(message.getText());
        String from = userId;
        RtmServer.post(() -> peer.listener.onMessageReceived(received, from));
        RtmServer.succeed(callback);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public RtmCallManager getRtmCallManager() {
        if (callManager == null) {
            callManager = new RtmCallManager(this);
        }
        return callManager;
    }
}

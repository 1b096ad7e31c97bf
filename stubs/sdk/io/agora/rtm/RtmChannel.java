// Stand-in for Agora RTM's RtmChannel (io.agora.rtm): a channel of the in-process RtmServer.
// Joining and leaving are told to the other members through onMemberJoined / onMemberLeft, and a
// channel message goes to every other member's onMessageReceived.
package io.agora.rtm;

public class RtmChannel {
    final RtmClient client;
    final String channelId;
    private final RtmChannelListener listener;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    /**
     * onMemberCountUpdated is never called here, unlike Agora RTM, which reports changes in a
     * channel's member count to its members.
     */
    public void join(ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmServer.fail(callback, RtmServer.ERR_NOT_LOGGED_IN);
            return;
        }
        RtmChannelMember member = new RtmChannelMember(client.userId);
        for (RtmChannel other : RtmServer.join(this)) {
            RtmServer.post(() -> other.listener.onMemberJoined(member));
        }
        RtmServer.succeed(callback);
    }

    public void leave(ResultCallback<Void> callback) {
        RtmChannelMember member = new RtmChannelMember(client.userId);
        for (RtmChannel other : RtmServer.leave(this)) {
            RtmServer.post(() -> other.listener.onMemberLeft(member));
        }
        RtmServer.succeed(callback);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmServer.fail(callback, RtmServer.ERR_NOT_LOGGED_IN);
            return;
        }
        RtmChannelMember member = new RtmChannelMember(client.userId);
        for (RtmChannel other : RtmServer.membersOf(channelId)) {
            if (other != this) {
                RtmMessage received = new RtmMessage();
                received.setText(message.getText());
                RtmServer.post(() -> other.listener.onMessageReceived(received, member));
            }
        }
        RtmServer.succeed(callback);
    }
}

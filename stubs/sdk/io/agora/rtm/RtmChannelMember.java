// Stand-in for Agora RTM's RtmChannelMember (io.agora.rtm): the member a channel callback is
// about.
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;

    RtmChannelMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}

// Stand-in for Agora RTM's LocalInvitation (io.agora.rtm): a call invitation as the caller sees
// it. Once accepted, refused, canceled or failed it has ended and cannot be answered again.
package io.agora.rtm;

public class LocalInvitation {
    final RtmCallManager manager;
    final String calleeId;
    private String content;
    RemoteInvitation remote;
    boolean ended;

    LocalInvitation(RtmCallManager manager, String calleeId) {
        this.manager = manager;
        this.calleeId = calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

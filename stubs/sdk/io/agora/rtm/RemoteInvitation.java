// Stand-in for Agora RTM's RemoteInvitation (io.agora.rtm): a call invitation as the callee sees
// it, with the caller's id and the content the caller set.
package io.agora.rtm;

public class RemoteInvitation {
    final RtmCallManager manager;
    final LocalInvitation local;
    private final String callerId;
    private final String content;

    RemoteInvitation(RtmCallManager manager, LocalInvitation local, String callerId) {
        this.manager = manager;
        this.local = local;
        this.callerId = callerId;
        this.content = local.getContent();
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }
}

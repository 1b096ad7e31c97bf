// Stand-in for Agora RTM's RtmMediaOperationProgress (io.agora.rtm): the app only names the type.
package io.agora.rtm;

public class RtmMediaOperationProgress {
}

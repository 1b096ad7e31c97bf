// Stand-in for Agora RTM's RtmChannelAttribute (io.agora.rtm): the app only names the type.
package io.agora.rtm;

public class RtmChannelAttribute {
}

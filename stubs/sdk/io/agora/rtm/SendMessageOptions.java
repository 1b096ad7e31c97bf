// Stand-in for Agora RTM's SendMessageOptions (io.agora.rtm): the app only names the type.
package io.agora.rtm;

public class SendMessageOptions {
}

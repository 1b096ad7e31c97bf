/*
 * Base screen that adds translucent-status and secure window flags, tracks each screen in
 * ActivityCollector, and attaches itself as call event listener of the shared RTM client.
 * Invitation callbacks start CallActivity or VideoActivity with calling type, channel and peer
 * extras chosen from the stored role_id, or post EventBus events to other screens. Invitations
 * this screen sends or accepts use it as ResultCallback, which only logs the outcome.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.login.LogoutHelper;

import com.smart.woome.application.MyApplication;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.ActivityCollector;
import com.smart.woome.utils.LogUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity implements ResultCallback<Void>, RtmCallEventListener {

    public RtmClient rtmClient;
    public RtmCallManager rtmCallManager;
    /**
     * Content of the last invitation sent, compared when the peer confirms receipt.
     */
    private String pendingContent;
    private String peerId;
    public boolean invitationReceived = false;

    //初始化RTM客户端
    private void initRtm() {
        // All screens share the application's single RTM client and call manager.
        rtmClient = MyApplication.getInstance().getRtmClientHolder().getClient();
        rtmCallManager = rtmClient.getRtmCallManager();
        // Each new activity replaces the call event listener, and takes it back when it resumes
        // (onResume), so RTM callbacks go to the screen in front.
        rtmCallManager.setEventListener(this);
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void refuseInvitation(RemoteInvitation remoteInvitation) {
        if (rtmCallManager != null) {
            // No-op when initRtm has not run.
            rtmCallManager.refuseRemoteInvitation(remoteInvitation, this);
        }
    }

    public void cancelInvitation() {
        // Cancels only the invitation kept in the shared holder by sendInvitation; nothing happens
        // without one.
        if (rtmCallManager != null && MyApplication.instance.getInvitationHolder().getLocalInvitation() != null) {
            rtmCallManager.cancelLocalInvitation(MyApplication.instance.getInvitationHolder().getLocalInvitation(), this);
        }
    }

    public String getPeerId() {
        return peerId;
    }

    public void logoutRtm() {
        // Relies on rtmClient being set in onCreate.
        rtmClient.logout(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        ActivityCollector.addActivity(this);
        initRtm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taking the listener back matters because any screen opened later replaced it in its own
        // initRtm.
        rtmCallManager.setEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
    }

    @Override
    public void onSuccess(Void aVoid) {
        LogUtils.d("ResultCallback", "success");
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        LogUtils.d("ResultCallback", "error" + errorInfo.getErrorCode());
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        // Only confirmation of the latest sent invitation sets the flag.
        if (localInvitation.getContent().equals(pendingContent)) {
            invitationReceived = true;
        }
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {

    }

    //本地邀请被接受后
    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String channel) {
        Intent intent = new Intent(this, VideoActivity.class);
        // role_id defaults to 1; role 1 gets "callAnchor", any other value "callUser".
        if (SharedPrefsUtil.getLongValue(BaseActivity.this, "role_id", 1) == 1) {
            intent.putExtra("key-calling-type", "callAnchor");
        } else {
            intent.putExtra("key-calling-type", "callUser");
        }
        // The channel extra comes from the invitation content, not the channel argument.
        intent.putExtra("key-calling-channel", localInvitation.getContent());
        intent.putExtra("key-calling-peer", getPeerId());
        String callTag = MyApplication.getInstance().getChannel();
        LogUtils.d("callTag", callTag);
        // From "findFragment" this screen stays open and LogoutHelper.paused is set; otherwise it
        // closes behind the video call.
        if (!ValidateUtil.isEmpty(callTag) && callTag.equals("findFragment")) {
            LogoutHelper.paused = true;
            startActivity(intent);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        // Screens subscribed to ResultEvent see the refusal under the "LocalInvitationRefused"
        // tag.
        EventBus.getDefault().post(new ResultEvent("LocalInvitationRefused", "fallError"));
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int i) {

    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        // Ignored while a video call is in front; otherwise stored in the shared holder for
        // CallActivity.
        if (!getComponentName().getClassName().equals("com.smart.woome.activity.VideoActivity")) {
            MyApplication.getInstance().getInvitationHolder().setRemoteInvitation(remoteInvitation);
            Intent intent = new Intent(BaseActivity.this, CallActivity.class);
            // Role mapping is reversed from outgoing calls: role 1 answers as "answerByUser",
            // others as "answerByAnchor".
            if (SharedPrefsUtil.getLongValue(BaseActivity.this, "role_id", 1) != 1) {
                intent.putExtra("key-calling-type", "answerByAnchor");
            } else {
                intent.putExtra("key-calling-type", "answerByUser");
            }
            intent.putExtra("key-calling-channel", remoteInvitation.getContent());
            intent.putExtra("key-calling-peer", remoteInvitation.getCallerId());
            startActivity(intent);
        }
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        Intent intent = new Intent(BaseActivity.this, VideoActivity.class);
        if (SharedPrefsUtil.getLongValue(BaseActivity.this, "role_id", 1) != 1) {
            intent.putExtra("key-calling-type", "answerByAnchor");
        } else {
            intent.putExtra("key-calling-type", "answerByUser");
        }
        intent.putExtra("key-calling-channel", remoteInvitation.getContent());
        intent.putExtra("key-calling-peer", remoteInvitation.getCallerId());
        startActivity(intent);
        finish();
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {

    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        // Every subscriber gets the cancel event, and a CallActivity in front also closes itself.
        EventBus.getDefault().post(new MsgEvent("InvitationCanceled", "call"));
        if (getComponentName().getClassName().equals("com.smart.woome.activity.CallActivity")) {
            finish();
        }
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {

    }

    //发送邀请
    public void sendInvitation(String peerId, String content) {
        final LocalInvitation invitation = rtmCallManager.createLocalInvitation(peerId);
        invitation.setContent(content);
        this.rtmCallManager.sendLocalInvitation(invitation, this);
        // Kept in the shared holder so any screen's cancelInvitation can cancel it.
        MyApplication.instance.getInvitationHolder().setLocalInvitation(invitation);
        this.pendingContent = content;
    }

    //接受别人邀请
    public void acceptInvitation(RemoteInvitation remoteInvitation) {
        if (rtmCallManager != null && remoteInvitation != null) {
            // Null call manager or invitation makes this a no-op.
            rtmCallManager.acceptRemoteInvitation(remoteInvitation, this);
        }
    }
}

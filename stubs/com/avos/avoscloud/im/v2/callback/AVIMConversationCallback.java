// Stand-in for LeanCloud IM's AVIMConversationCallback (not served): answer of join, quit and
// sendMessage.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}

// Stand-in for the Hyphenate (Easemob) IM SDK class com.hyphenate.chat.EMMessageBody.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}

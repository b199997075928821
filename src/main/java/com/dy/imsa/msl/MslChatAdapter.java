package com.dy.imsa.msl;

import android.widget.BaseAdapter;

/** The rows of a chat; {@link MslChatAdapter2} is the one the chat screen uses. */
public abstract class MslChatAdapter extends BaseAdapter {
}

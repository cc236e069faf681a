/*
 * Handler bound to the main looper that keeps only a weak reference to its owner. Queued messages
 * therefore do not keep the owner alive, and messages that arrive after the owner is collected are
 * dropped.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，弱引用持有 owner，owner 存活时才分发 doMainTask
 */
public abstract class BaseMainHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public BaseMainHandler(T owner) {
        super(Looper.getMainLooper());
        mOwner = new WeakReference<T>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = mOwner.get();
        if (owner != null) {
            doMainTask(owner, msg);
        }
    }

    public abstract void doMainTask(T owner, Message msg);
}

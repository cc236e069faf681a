/*
 * Subclasses put their work in doTask; calling start, not run, moves it off the calling thread.
 */
package com.jaldania.weizhuanbao.im.base;

/**
 * 后台线程：run() 中执行 doTask()
 */
public abstract class BgThread extends Thread {

    @Override
    public void run() {
        doTask();
    }

    public abstract void doTask();
}
